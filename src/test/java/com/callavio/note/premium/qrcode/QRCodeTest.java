/*
 * Robolectric tests for the QR scanner screen and for the QR image shown when sharing a note. scan
 * hands a decoded Result straight to QRCodeActivity.handleResult, drains the main looper and
 * returns the latest dialog, or null if none appeared. lastNote then fetches the note with the
 * largest id, so each assertion checks the most recent save. The scanner test reads private
 * ZXingScannerView fields by reflection to watch the camera and result handler. It also seeds the
 * default color preference so the saved note's color can be checked.
 */
package com.callavio.note.premium.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.callavio.note.premium.R;
import com.callavio.note.premium.main.MainActivity;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.Note;
import io.realm.Realm;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {
    /**
     * Shared by all tests for permissions, resources and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs everything posted to the main looper; dialogs, clicks and Realm change listeners only
     * take effect after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Note lastNote() {
        Realm realm = Realm.getDefaultInstance();
        // Realm's max returns null on an empty table, so lastNote returns null before any note is
        // saved.
        Number max = realm.where(Note.class).max("id");
        return max == null ? null : realm.where(Note.class).equalTo("id", max.intValue()).findFirst();
    }

    /**
     * The result carries no raw bytes or points, only text and format, which is all handleResult
     * needs here.
     */
    private static AlertDialog scan(QRCodeActivity a, String text) {
        a.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void scanAddNextEmpty() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Index 2 of the background array is stored as the default; the test expects saved notes
        // to get entry 2 of the apply array, the matching position.
        int[] bg = app.getResources().getIntArray(R.array.arr_background);
        int[] apply = app.getResources().getIntArray(R.array.arr_color_apply);
        app.getSharedPreferences("PREFS_COLORS", 0).edit().putInt("defaultColor", bg[2]).commit();
        ActivityController<QRCodeActivity> controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
        QRCodeActivity a = controller.get();
        ZXingScannerView scanner =
                (ZXingScannerView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        // Polls at most 200 times with 10 ms sleeps (about 2 seconds), draining the main looper
        // each round until the preview child appears.
        for (int i = 0; i < 200 && scanner.getChildCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("camera preview set up", scanner.getChildCount() > 0);

        // Leaving the screen closes the camera; coming back opens it again.
        java.lang.reflect.Field camera = scanner.getClass().getSuperclass().getDeclaredField("mCameraWrapper");
        // getDeclaredField sees only fields of the exact class, so the camera field is looked up
        // on the scanner's superclass and opened for reading.
        camera.setAccessible(true);
        controller.pause();
        assertNull(camera.get(scanner));
        controller.resume();
        for (int i = 0; i < 200 && camera.get(scanner) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull("camera opened again", camera.get(scanner));

        // Empty text opens no dialog, so the latest dialog is still null at this point.
        assertNull(scan(a, ""));

        // The scanner view drops its handler when it delivers a result; Next must hand it back.
        scanner.setResultHandler(null);
        // The neutral button saves the note and keeps the activity open for another scan.
        scan(a, "first scan").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("first scan", lastNote().getBodyText());
        assertEquals(apply[2], lastNote().getColorValue());
        assertFalse(a.isFinishing());
        // Unlike the camera field, this one is declared on ZXingScannerView itself.
        java.lang.reflect.Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        // Same instance means the activity re-registered itself after Next, so further scans reach
        // it.
        assertSame(a, handler.get(scanner));
        // Back on the dialog goes on scanning too.
        scanner.setResultHandler(null);
        scan(a, "not saved").cancel();
        idle();
        assertSame(a, handler.get(scanner));

        // The positive button saves and closes the screen.
        scan(a, "second scan").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("second scan", lastNote().getBodyText());
        assertEquals(apply[2], lastNote().getColorValue());
        assertEquals(2, lastNote().getCreatedTimeValue());
        assertTrue(a.isFinishing());
    }

    @Test
    public void permissionDenied() {
        // Denied once before: the rationale is due, and the request still goes on to the system.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Setup starts the permission request, which launches DexterActivity; that started intent
        // is replayed into a real DexterActivity below.
        QRCodeActivity a = Robolectric.setupActivity(QRCodeActivity.class);
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class,
                shadowOf(a).getNextStartedActivity()).setup();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(dexter.get()).getLastRequestedPermission().requestedPermissions);
        // A denied result is fed in by hand; the shadow never answers a request by itself.
        dexter.get().onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(a.getString(R.string.camera_permission_denied), ShadowToast.getTextOfLatestToast());
        // Denial ends the scanner screen after the toast.
        assertTrue(a.isFinishing());
    }

    @Test
    public void noteQrCodeDecodes() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // A note with an empty title and a body containing a comma, so the decoded text must match
        // the body character for character.
        realm.executeTransaction(r -> {
            Note note = new Note();
            note.updateCreatedTime(1);
            note.updateTitle("");
            note.updateBody("Buy milk, eggs");
            r.copyToRealmOrUpdate(note);
        });
        Activity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        RecyclerView list = main.findViewById(R.id.listNotes);
        // Built by hand and filled from the first row, as the framework would on a long press.
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        list.getChildAt(0).createContextMenu(menu);
        menu.performIdentifierAction(6, 0);
        idle();

        // The image view is looked up in the dialog that the picked item opened.
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.imv_share_QRCode);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the pixels row by row with stride w into the array RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        // decode throws if no QR code is found, which fails the test through the throws clause.
        assertEquals("Buy milk, eggs", new QRCodeReader().decode(binary).getText());
    }
}
