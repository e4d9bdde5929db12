/*
 * Scans QR codes with the camera and saves the decoded text as a new Realm note. onCreate opens
 * the Realm, loads the note color and asks for camera permission. The camera starts only after
 * that permission is granted, and onPause and onResume stop and restart it. Each decoded code
 * opens a dialog with three choices: cancel and close, save and keep scanning, or save and close.
 * A save writes the shared note object under the next free id, then bumps the modified time of the
 * newest synced note.
 */
package com.callavio.note.premium.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.callavio.note.premium.R;

import app.model.Note;

import io.realm.Realm;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@SuppressWarnings("deprecation")
public class QRCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    /**
     * This camera view is also the whole content view, and it reports decoded codes to
     * handleResult.
     */
    private ZXingScannerView scanner;

    private Realm realm;

    /**
     * A single Note instance, made in onCreate, is filled and written by every save, so repeated
     * saves through Next all reuse it.
     */
    private Note note;
    /**
     * The color given to saved notes, set once by loadNoteColor as the apply color matched to the
     * chosen background.
     */
    private int noteColor;
    /**
     * cameraStarted is set once the granted callback opened the camera; restartCamera says whether
     * onResume opens it again after onPause closed it.
     */
    private boolean cameraStarted, restartCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Opened here and closed in onDestroy; every transaction in this class runs on it.
        realm = Realm.getDefaultInstance();
        note = new Note();
        // Must run before any save, since saveNote copies noteColor into the note.
        loadNoteColor();
        scanner = new ZXingScannerView(this);
        setContentView(scanner);
        startScanner();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // The camera and the Realm are released here, so no transaction may run after this.
        scanner.stopCamera();
        realm.close();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Copying cameraStarted means onResume restarts the camera only if the granted callback
        // already ran, and never before permission is given.
        restartCamera = cameraStarted;
        scanner.stopCamera();
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (restartCamera) {
            // The result handler is set again on each restart.
            scanner.setResultHandler(this);
            scanner.startCamera();
        }
    }

    @Override
    public void handleResult(Result result){
        String scannedData = result.getText();

        // Empty decodes open no dialog.
        if(!scannedData.isEmpty())
            showSaveDialog(result);

    }

    private void startScanner(){
        // Camera setup happens only inside the granted callback, and in onResume after a pause. A
        // denial closes the screen.
        Dexter.withContext(this).withPermission(Manifest.permission.CAMERA).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                scanner.setResultHandler(QRCodeActivity.this);
                scanner.startCamera();
                cameraStarted = true;
                scanner.setAutoFocus(true);
                scanner.setBorderColor(Color.WHITE);
                // Resources.getColor(int) is the deprecated form, which the class-level
                // suppression covers.
                scanner.setLaserColor(getResources().getColor(R.color.colorPrimaryDark));
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                Toast.makeText(QRCodeActivity.this, getResources().getString(R.string.camera_permission_denied), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                // Goes straight on to the system request without showing any rationale.
                permissionToken.continuePermissionRequest();
            }
        }).check();
    }

    private void showSaveDialog(Result content){

        // The button handlers below capture this text, which handleResult already checked is not
        // empty.
        String message = content.getText();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogTheme));

        builder.setMessage("" + message);
        builder.setTitle(getResources().getString(R.string.qr_code_add_note));
        builder.setNegativeButton(getResources().getString(R.string.dialog_checklist_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel saves nothing and closes the scanner screen.
                dialog.dismiss();
                finish();
            }
        });
        // the real click handling is attached after the dialog is shown, so it does not close the dialog by itself
        builder.setNeutralButton(getResources().getString(R.string.dialog_checklist_next), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton(getResources().getString(R.string.dialog_checklist_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                // Add saves and closes; the button also closes the dialog by default.
                saveNote(message);
                finish();
            }
        });

        // Closing the dialog with back or a tap outside goes on scanning, as Next does.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                scanner.resumeCameraPreview(QRCodeActivity.this);
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // getButton returns the button only once the dialog has been shown, so this must follow
        // show().
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next saves, closes the dialog itself and resumes the preview so that another
                // code can be scanned.
                saveNote(message);
                alertDialog.dismiss();
                scanner.resumeCameraPreview(QRCodeActivity.this);
            }
        });
    }

    private void saveNote(final String message) {
        // Seconds since the epoch, read before the transaction and stored as the note's modified
        // time.
        final long timeCreated = System.currentTimeMillis() / 1000;

        // do not save empty notes
        if (message.isEmpty()) return;

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm asyncRealm) {
                Number current = asyncRealm.where(Note.class).max("id");
                // The next id is one more than the highest stored id, or 1 in an empty table; for
                // example, ids 1, 2 and 7 give 8.
                int nextID = (current != null) ? (current.intValue() + 1) : 1;
                // The new id goes to updateCreatedTime as it stands, and copyToRealmOrUpdate below
                // stores the filled note.
                note.updateCreatedTime(nextID);
                note.updateTitle("");
                note.updateBody(message);
                note.updateModifiedTime(timeCreated);
                note.updateColor(noteColor);
                note.updatePinned(false);
                note.updateLocked(false);
                note.updateFavorite(false);
                note.updateSynced(false);

                asyncRealm.copyToRealmOrUpdate(note);
            }
        });

        // Runs as a second transaction after the save has committed, so the walk there already
        // sees the new note.
        updateLatestTimestamp();
        Toast.makeText(this, getResources().getString(R.string.toast_saved), Toast.LENGTH_SHORT).show();
    }

    private void updateLatestTimestamp(){
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm asyncRealm) {
                // Walks ids downward from the highest; the new note was saved unsynced, so the
                // first synced note below it gets the bump. For example, with ids 5 (new), 4
                // unsynced and 3 synced, note 3's modified time becomes now plus one second.
                // Missing ids give null and are passed over, and nothing changes if no note is
                // synced.
                int iMax = asyncRealm.where(Note.class).max("id").intValue();
                while (iMax > 0){
                    Note latestNote = asyncRealm.where(Note.class).equalTo("id", iMax).findFirst();
                    if(latestNote != null && latestNote.isSyncedFlag()){
                        latestNote.updateModifiedTime((System.currentTimeMillis() / 1000) + 1);
                        asyncRealm.copyToRealmOrUpdate(latestNote);
                        break;
                    }
                    iMax--;
                }
            }
        });
    }

    private void loadNoteColor() {
        // Reads the color stored under defaultColor, falling back to the first background color.
        SharedPreferences prefs = getSharedPreferences("PREFS_COLORS", Context.MODE_PRIVATE);

        int[] bgArray = getResources().getIntArray(R.array.arr_background);
        int[] applyArray = getResources().getIntArray(R.array.arr_color_apply);

        //Load the color
        int sourceColor = prefs.getInt("defaultColor", bgArray[0]);
        noteColor = sourceColor;

        // replace a background color by its apply color
        for (int i = 0; i < bgArray.length; i++)
            if (noteColor == bgArray[i]) noteColor = applyArray[i];
    }

}
