package com.callavio.note.premium.backup;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;
import android.view.MenuItem;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.callavio.note.premium.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.realm.Realm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows here mirror the list owned by StorageActivity; deletions made here also change that list.
 */
public class BackupListAdapter extends RecyclerView.Adapter<BackupListAdapter.BackupViewHolder> {

    final Activity activity;
    private final TextView totalText;
    private final Realm realm;
    private final StorageReference storageRef;
    private final List<BackupItem> items;
    private final View layoutView;
    private final String userFolder;


    public BackupListAdapter(Activity activity, List<BackupItem> list, StorageReference ref, View positionView, Realm realm, TextView totalText, String userFolder) {
        this.items = list;
        this.storageRef = ref;
        this.layoutView = positionView;
        this.activity = activity;
        this.totalText = totalText;
        this.realm = realm;
        this.userFolder = userFolder;
        /* items have stable ids */
        setHasStableIds(true);
    }

    /**
     * Delete backup item from cloud storage
     *
     * @param position position of item in adapter
     */
    final void deleteBackup(final int position) {
        // The object path is rebuilt from the per-user prefix plus the row's name; position is the
        // one captured when the row was bound, so the removal looks the item up again.
        final BackupItem item = items.get(position);
        String pathName = userFolder + item.getName();
        storageRef.child(pathName)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The item is removed from the shared list before the notifications, so
                        // the counts reported match the new size.
                        int index = items.indexOf(item);
                        items.remove(index);
                        /* notify adapter */
                        notifyItemRemoved(index);
                        /* notify new list size */
                        notifyItemRangeChanged(index, items.size());
                        // The total text is refreshed from getItemCount(), which is the list size after the
                        // removal.
                        showSnackbar(layoutView, false, activity.getResources().getString(R.string.snack_deleted_backup));
                        /* notify total backups */
                        totalText.setText(String.valueOf(BackupListAdapter.this.getItemCount()));
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.snack_failed_delete_backup), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Download the backup file from cloud storage and restore it
     *
     * @param position position of item in adapter
     */
    private void downloadBackup(int position) {
        String fileName = userFolder + items.get(position).getName();
        StorageReference pathRef = storageRef.child(fileName);
        // The download goes to a file beside the realm's own, which it replaces only once complete,
        // so a failed restore leaves the database as it was.
        File localFile = new File(realm.getPath());
        File downloadFile = new File(realm.getPath() + ".download");

        StorageTask downloadTask = pathRef.getFile(downloadFile);
        downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                downloadFile.renameTo(localFile);
                // On success the snackbar with the restart action is shown.
                showSnackbar(layoutView, true, activity.getResources().getString(R.string.snack_bar_restore_backup));
            }
        });
        downloadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                downloadFile.delete();
                Toast.makeText(activity, activity.getResources().getString(R.string.toast_bk_restore_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Prompt a dialog for user to confirm the restoring process
     *
     * @param position position of the item in adapter
     */
    final void confirmRestore(final int position) {
        Log.d("BackupsListAdapter", "restoreBackup: called");
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, R.style.DialogTheme);
        builder.setIcon(R.drawable.ic_warning_black);

        builder.setMessage(activity.getResources().getString(R.string.dialog_title_restore));


        builder.setPositiveButton(activity.getResources().getString(R.string.dialog_btn_ok_restore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadBackup(position);
            }
        });

        builder.setNegativeButton(activity.getResources().getString(R.string.dialog_btn_cancel_restore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Show a snack bar
     *
     * @param message message content
     */
    private void showSnackbar(View positionView, boolean isNeedRestart, String message) {
        // With indefinite length the message stays until it is dismissed or replaced by another
        // snackbar.
        Snackbar snackbar = Snackbar.make(positionView, message, Snackbar.LENGTH_INDEFINITE);

        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));

        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        /* if isNeedRestart is true then show "Restart App" button */
        if (isNeedRestart) {
            Button restartBtn = snackBarView.findViewById(R.id.snackbar_action);
            restartBtn.setTextColor(Color.WHITE);
            // The action label reuses the restore dialog's OK string.
            snackbar.setAction(activity.getResources().getString(R.string.dialog_btn_ok_restore), new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                    /*
                     * move task to back and restart the app (close it and start
                     * again)
                     */
                    activity.moveTaskToBack(true);
                    // The process is ended so that the restored realm file is read on the next
                    // launch; nothing here starts the app again.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });
        }

        snackbar.show();
    }

    static class BackupViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText, dateText;
        public final ImageView settingsButton;

        public BackupViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.tv_title_backup);
            dateText = view.findViewById(R.id.tv_date_backup);
            settingsButton = view.findViewById(R.id.imv_backup_setting);

        }

    }

    /**
     * Shows the popup menu of a backup item
     */
    class BackupItemMenuListener implements View.OnClickListener {
        /**
         * This is fixed at bind time and stays the same until the row is bound again.
         */
        final int position;
        /*
         * store the current class's instance so in the PopupMenuItemListener
         * class we can access the member function confirmRestore() and
         * deleteBackup()
         */
        final BackupListAdapter adapter;

        BackupItemMenuListener(BackupListAdapter adapter, int position) {
            this.position = position;
            this.adapter = adapter;
        }

        @Override
        public void onClick(final View v) {
            androidx.appcompat.view.ContextThemeWrapper wrapper = new androidx.appcompat.view.ContextThemeWrapper(adapter.activity, R.style.PopupTheme);
            PopupMenu popupMenu = new PopupMenu(wrapper, v);
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu_backup, popupMenu.getMenu());
            // The listener is attached after show; this still works because menu clicks only
            // arrive later.
            popupMenu.show();

            /* set clickListener for the popup menu */
            popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(
                    BackupItemMenuListener.this));

        }

        class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
            final BackupItemMenuListener menuListener;

            PopupMenuItemListener(BackupItemMenuListener backupItemMenuListener) {
                this.menuListener = backupItemMenuListener;
            }

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int idOfItem = menuItem.getItemId();
                if (idOfItem == R.id.restore_backup) {
                    menuListener.adapter.confirmRestore(menuListener.position);
                } else if (idOfItem == R.id.delete_backup) {
                    menuListener.adapter.deleteBackup(menuListener.position);
                }

                return true;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the backup's name, so it stays with the backup when rows move.
        return items.get(position).getName().hashCode();
    }

    @Override
    public BackupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        /* Define into the custom row layout file */
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.custom_row_backup, viewGroup, false);
        return new BackupViewHolder(view);

    }

    @Override
    public void onBindViewHolder(BackupViewHolder viewHolder, int position) {
        /* backup name, EX: pentanotes.realm_1511331936 */
        String backupName = items.get(position).getName();
        /* Title name of the item, the part before the timestamp */
        String title = backupName.split("_")[0].trim();
        // The name splits on "_": "pentanotes.realm_1511331936" gives the title "pentanotes.realm"
        // and timestamp 1511331936. A name without "_" throws ArrayIndexOutOfBoundsException, and
        // a non-numeric second part throws NumberFormatException.
        long timestamp = Long.parseLong(backupName.split("_")[1].trim());
        /* create date format */
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.US);

        // Converts seconds to milliseconds; the date is formatted in the device's default time
        // zone.
        Date date = new Date(timestamp * 1000L);
        String dateText = dateFormat.format(date);

        /* initialize the list text view and date text view */
        viewHolder.titleText.setText(title);
        // The click listener is rebuilt on every bind, so it carries the row's current position.
        viewHolder.dateText.setText(dateText);

        /* on click menu listener */
        viewHolder.settingsButton.setOnClickListener(new BackupItemMenuListener(BackupListAdapter.this, position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
