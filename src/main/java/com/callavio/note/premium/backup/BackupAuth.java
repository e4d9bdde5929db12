/*
 * Declares the sign-in lifecycle that the backup screens drive: init, then start or stop, plus
 * sign-in, sign-out and sign-in checks.
 */
package com.callavio.note.premium.backup;

import android.app.Activity;
import android.content.Context;

public interface BackupAuth {
    void start();
    void stop();
    void signIn(Activity activity, int requestCode);
    void signOut(Activity activity);
    void init(Activity activity);
    boolean isSignedIn(Context context);
}
