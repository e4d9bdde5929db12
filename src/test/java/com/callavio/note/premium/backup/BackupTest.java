/*
 * Robolectric tests of the backup screens and of the storage connection factory. The sign-in test
 * turns the network off and on through the shadow connectivity manager and feeds an account result
 * back to BackupSignIn. The storage test points storage at a temporary folder through the
 * firebase.storage.dir property. It then checks backups as files named pentanotes.realm_<seconds>
 * under callavio_<uid>, comparing their bytes with the Realm database file. The last test serves
 * one response from a loopback HTTP server and reads it through HttpURLConnectionFactoryImpl.
 */
package com.callavio.note.premium.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.callavio.note.premium.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.storage.network.connection.HttpURLConnectionFactoryImpl;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import app.model.Note;
import io.realm.Realm;

// Backup sign-in and storage, and the storage's connection factory.
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * A fresh folder for each test, removed afterwards, so backups from one test never appear in
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    // What Google's account screen hands back.
    private static Intent account(String email) {
        // The token is token-<email>; the storage test repeats this form when it signs in to
        // Firebase directly.
        return new Intent().putExtra("email", email).putExtra("displayName", "Ann").putExtra("idToken", "token-" + email);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInOfflineToastsOnlineOpensStorage() {
        // Starts signed out, so the first launch shows the button instead of forwarding at once as
        // the second launch does.
        Auth.GoogleSignInApi.signOut(null);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so the connection can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network is what the screen treats as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        BackupSignIn signIn = Robolectric.buildActivity(BackupSignIn.class).setup().get();
        signIn.findViewById(R.id.btn_google_sign_in).performClick();
        assertEquals(app.getString(R.string.toast_warning_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // While offline, no sign-in screen is requested.
        assertNull(shadowOf(signIn).getNextStartedActivityForResult());

        shadowOf(cm).setActiveNetworkInfo(online);
        signIn.findViewById(R.id.btn_google_sign_in).performClick();
        ShadowActivity.IntentForResult request = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());
        // The request carries the web client id from resources as the server client id.
        assertEquals(app.getString(R.string.default_web_client_id), request.intent.getStringExtra("serverClientId"));
        // Answers the request as the account screen would, with RESULT_OK and the account intent.
        shadowOf(signIn).receiveResult(request.intent, Activity.RESULT_OK, account("ann@example.com"));
        // Runs work posted to the main looper, so sign-in completes before the checks.
        idle();
        assertEquals(StorageActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(signIn.isFinishing());
        // The Firebase user takes the email of the returned account.
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        BackupSignIn again = Robolectric.buildActivity(BackupSignIn.class).setup().get();
        // Once signed in, a new sign-in screen forwards to storage and finishes without any click.
        assertEquals(StorageActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.listbackups);
        // A measure and layout pass makes the RecyclerView bind rows; without it
        // findViewHolderForAdapterPosition finds none. The width is exactly 1080 px and the height
        // at most 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    // Opens the row's menu, picks the item and answers its dialog, if any, with OK.
    private static void pick(Activity activity, int row, int item, boolean dialog) {
        list(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imv_backup_setting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the chosen item, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        if (dialog) ok();
        idle();
    }

    private static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        // Searching from the decor view also finds views outside the content, such as the
        // snackbar's text.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void storageBacksUpRestoresDeletesAndSignsOut() throws Exception {
        // Set before any storage code runs, so backups go to the temporary folder.
        System.setProperty("firebase.storage.dir", tmp.getRoot().getPath());
        // Signs the Google account in without the sign-in screen; the next line signs in to
        // Firebase with the matching token.
        GoogleSignIn.getSignedInAccountFromIntent(account("bob@example.com"));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-bob@example.com", null));
        // The user's id names the backup folder, callavio_<uid>.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Realm realm = Realm.getDefaultInstance();
        File db = new File(realm.getPath());
        // The database's bytes before the note below is added; the three seeded backups hold these
        // bytes.
        byte[] old = Files.readAllBytes(db.toPath());
        File folder = new File(tmp.getRoot(), "callavio_" + uid);
        folder.mkdirs();
        // Names end in a time in seconds, so 1000, 1100 and 1200 run from oldest to newest.
        Files.write(new File(folder, "pentanotes.realm_1000").toPath(), old);
        Files.write(new File(folder, "pentanotes.realm_1100").toPath(), old);
        Files.write(new File(folder, "pentanotes.realm_1200").toPath(), old);
        // Adds note 42 so the live database no longer matches old, which makes a restore visible
        // in its bytes.
        realm.executeTransaction(r -> r.createObject(Note.class, 42L));

        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        // Lets the backup list load before the account and count are read.
        idle();
        assertEquals("bob@example.com", text(activity, R.id.tv_account_backup));
        assertEquals("3", text(activity, R.id.tv_total_backups));

        // Seconds, the unit of the backup name's suffix.
        long now = System.currentTimeMillis() / 1000L;
        activity.findViewById(R.id.btn_backup_now).performClick();
        idle();
        assertEquals("4", text(activity, R.id.tv_total_backups));
        // Leaves out the three seeded names; only the new backup should remain.
        File[] made = folder.listFiles((d, n) -> !n.matches("pentanotes.realm_1[012]00"));
        assertEquals(1, made.length);
        // Its suffix must lie within 5 seconds of the time taken before the click.
        assertTrue(Math.abs(Long.parseLong(made[0].getName().substring("pentanotes.realm_".length())) - now) < 5);
        byte[] current = Files.readAllBytes(db.toPath());
        // The backup is a byte copy of the current database.
        assertArrayEquals(current, Files.readAllBytes(made[0].toPath()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Newest first: rows 1 to 3 are the backups 1200, 1100 and 1000. A failed download keeps the database.
        new File(folder, "pentanotes.realm_1200").delete();
        // Row 1 is backup 1200, whose file was just deleted, so the download fails and the
        // database keeps its current bytes.
        pick(activity, 1, R.id.restore_backup, true);
        assertArrayEquals(current, Files.readAllBytes(db.toPath()));
        assertEquals(app.getString(R.string.toast_bk_restore_failed), ShadowToast.getTextOfLatestToast());
        // Row 3 is backup 1000, which holds old and replaces the database.
        pick(activity, 3, R.id.restore_backup, true);
        assertArrayEquals(old, Files.readAllBytes(db.toPath()));
        assertEquals(app.getString(R.string.snack_bar_restore_backup), text(activity, R.id.snackbar_text));

        // Two deletes picked before either one completes.
        String date1000 = text(list(activity).getChildAt(3), R.id.tv_date_backup);
        // Rows 0 and 2 are the new backup and 1100. Delete needs no confirmation. Both are picked
        // before idling, so row 2 still refers to the list as it was before the first delete.
        for (int row : new int[] {0, 2}) {
            list(activity).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imv_backup_setting).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete_backup));
        }
        idle();
        // 4 minus 2; the rows left are 1200 and 1000.
        assertEquals("2", text(activity, R.id.tv_total_backups));
        assertFalse(made[0].exists());
        // With rows 0 and 2 gone, backup 1000 moves from row 3 to row 1.
        assertEquals(date1000, text(list(activity).getChildAt(1), R.id.tv_date_backup));

        shadowOf(activity).clickMenuItem(R.id.signout_backup);
        // Sign-out asks for confirmation, answered here with OK.
        ok();
        idle();
        // The Google account is signed out and the screen closes.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertTrue(activity.isFinishing());
        // Closes the instance opened at the start of this test.
        realm.close();
    }

    @Test
    public void connectionFactoryOpensLocalUrl() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "backup server".getBytes();
            // The length is given up front, so the client reads a body of exactly 13 bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // An http URL, so the factory's cast to HttpURLConnection holds.
            HttpURLConnection connection = new HttpURLConnectionFactoryImpl().createInstance(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/x"));
            // getResponseCode sends the request and reads the status.
            assertEquals(200, connection.getResponseCode());
            assertEquals("backup server", new String(connection.getInputStream().readAllBytes()));
        } finally {
            // Stops the server at once, even when an assertion fails.
            server.stop(0);
        }
    }
}
