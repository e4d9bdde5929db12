/*
 * Shows the items of a checklist note as rows and lets the user edit, delete or open them, saving
 * each change through the Realm instance it was given. getView builds a row, strikes through done
 * items and styles linkable text; the row's setting icon opens a popup menu unless the adapter is
 * read-only. The menu leads to editItem, deleteItem or openLink; the first two write inside a
 * Realm transaction, refresh the list and set a flag that hasChanges reports. Auto-link and
 * font-size preferences are read from shared preferences when the adapter is built.
 */
package com.callavio.note.premium.editor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callavio.note.premium.R;

import app.model.ChecklistItem;

import io.realm.Realm;
import io.realm.RealmList;

public class CheckListAdapter extends BaseAdapter {

    private FirebaseAnalytics analytics;
    private final Context context;
    /**
     * The list behind every row; positions passed to the helpers index into it, and edits and
     * removals change it in place.
     */
    private final RealmList<ChecklistItem> items;
    private Realm realm;
    /**
     * The holder of the row most recently built by getView; styleAsLink works on this field, so it
     * only styles the row getView is building at that moment.
     */
    private ViewHolder holder;
    /**
     * dataChanged starts false and turns true after any edit or delete, for hasChanges; readOnly
     * makes the setting icon show a toast instead of the menu.
     */
    private boolean dataChanged, readOnly;
    private SharedPreferences autoLinkPrefs, fontPrefs;
    /**
     * Read once here with a default of 2 (medium), so a later change to the preference only shows
     * in a newly built adapter.
     */
    private int fontSize;

    public CheckListAdapter(Context context, RealmList<ChecklistItem> items,
                            Realm realm, boolean readOnly) {
        this.context = context;
        this.realm = realm;
        this.items = items;
        this.dataChanged = false;
        this.readOnly = readOnly;
        autoLinkPrefs = context.getSharedPreferences("PREFS_AUTO_LINK", Context.MODE_PRIVATE);
        fontPrefs = context.getSharedPreferences("PREFS_FONT", Context.MODE_PRIVATE);
        fontSize = fontPrefs.getInt("defaultFont", 2);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {
        // Row count comes straight from the list, so a removal plus notifyDataSetChanged shrinks
        // the list at once.
        return items.size();
    }

    // UI and interaction methods

    static class ViewHolder {
        TextView text;
        ImageView settingIcon;
    }

    // Get view method
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.custom_row_checklist, parent, false);
        holder = new ViewHolder();
        holder.text = convertView.findViewById(R.id.tv_item_checklist);
        holder.settingIcon = convertView.findViewById(R.id.imv_setting_item_checklist);
        boolean isChecked = items.get(position).isDone();
        String itemText = items.get(position).getDisplayText();
        holder.text.setText(itemText);
        applyTextSize(fontSize, holder);

        // Strike through item if checked
        if (isChecked) {
            holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Set link text if auto link enabled
        if (isLinkable(position)) {
            styleAsLink();
        }
        holder.settingIcon.setImageResource(R.drawable.ic_backup_setting);
        // The listener keeps the row's position as it was when the row was built; a later
        // notifyDataSetChanged rebuilds rows, so positions stay current.
        holder.settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readOnly) {
                    Toast toast = Toast.makeText(context, context.getResources()
                            .getString(R.string.toast_checklist_disabled), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                } else {
                    showItemMenu(position, v);
                }
            }
        });
        return convertView;
    }

    /**
     * Opens a dialog holding an EditText filled with the item's current text; only the positive
     * button writes, and cancel just dismisses with no change.
     */
    private void editItem(final int position) {
        String text = items.get(position).getDisplayText();
        // Create editable view to dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.DialogTheme));
        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, not dp, so the inset scales with screen density.
        params.setMargins(60, 0, 60, 0);
        final EditText input = new EditText(context);
        input.setText(text);
        dialogLayout.addView(input, params);
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setTitle(context.getResources().getString(R.string.dialog_menu_title_edit_item))
                .setNegativeButton(context.getResources().getString(R.string.dialog_btn_negative_edit_item),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(context.getResources().getString(R.string.dialog_btn_positive_edit_item),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text update runs in a write transaction, as Realm requires for
                        // changes to managed objects; the list refresh and the flag follow inside
                        // the same block.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Update item in list with new text
                                // Notify adapter so ui can change text accordingly
                                // Set dataChanged to true if changes are made to list
                                items.get(position).updateText(input.getText().toString());
                                notifyDataSetChanged();
                                dataChanged = true;
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * The open-link entry is made visible only for linkable text; otherwise it keeps the
     * visibility set in the menu resource, so openLink is reached only after isLinkable passed.
     */
    private void showItemMenu(final int position, View v) {
        // Pop up menu to show delete and edit item options at setting icon click
        Context wrapper = new androidx.appcompat.view.ContextThemeWrapper(context, R.style.PopupTheme);
        PopupMenu popupMenu = new PopupMenu(wrapper, v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.popup_menu_checklist, popupMenu.getMenu());
        if (isLinkable(position)) {
            MenuItem link = popupMenu.getMenu().findItem(R.id.open_auto_link_item_checklist);
            link.setVisible(true);
        }
        popupMenu.show();

        // The listener is attached after show(), which still works because taps arrive later;
        // every branch returns true, so each tap counts as handled.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.edit_item_checklist) {
                    editItem(position);
                } else if (item.getItemId() == R.id.delete_item_checklist) {
                    // Remove item at click position from list
                    // Notify adapter so ui can change text accordingly
                    // Set dataChanged to true if changes are made to list
                    deleteItem(position);
                } else if (item.getItemId() == R.id.open_auto_link_item_checklist) {
                    openLink(position);
                    // Log firebase analytics open auto link event
                    logEvent("item_auto_link_checklist", "ItemAutoLinkChecklist");
                }
                return true;
            }
        });
    }

    /**
     * Removes the item in a write transaction, then refreshes the rows, so positions after it
     * shift down by one.
     */
    private void deleteItem(final int position) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                items.remove(position);
                notifyDataSetChanged();
                dataChanged = true;
            }
        });
    }

    // region Auto-link helpers

    private boolean isLinkable(int position) {
        if (autoLinkPrefs.getBoolean("isAutoLink", false)) {
            String text = items.get(position).getDisplayText();

            if (Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches()) {
                return true;
            } else if (Patterns.PHONE.matcher(text.trim()).matches()) {
                return true;
            } else return Patterns.WEB_URL.matcher(text.trim()).matches();
        } else {
            return false;
        }
    }

    private void styleAsLink() {
        // Adds underline to the existing paint flags, keeping a strike-through set earlier, and
        // takes the colour from the link colour resource.
        holder.text.setPaintFlags(holder.text.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        holder.text.setTextColor(context.getResources().getColor(R.color.colorLink));
    }

    /**
     * Chooses the intent with the same email, phone, URL order as isLinkable, so text matching
     * more than one pattern opens as the first that fits; text matching none shows the
     * invalid-link toast and starts nothing.
     */
    private void openLink(int position) {
        Intent intent;
        String item = items.get(position).getDisplayText().trim();

        if (Patterns.EMAIL_ADDRESS.matcher(item.trim()).matches()) {
            // ACTION_SENDTO with a bare mailto: URI lets only email apps answer; the address goes
            // in as the single recipient of EXTRA_EMAIL.
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            String [] recipients = {item};
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
        } else if (Patterns.PHONE.matcher(item.trim()).matches()) {
            intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + item));
        } else if (Patterns.WEB_URL.matcher(item.trim()).matches()) {
            String url;
            if (URLUtil.isValidUrl(item)) {
                url = item;
            } else {
                url = "http://" + item;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.toast_invalid_link),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // When no installed app can handle the intent, startActivity throws
        // ActivityNotFoundException, which becomes the same invalid-link toast.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getResources().getString(R.string.toast_invalid_link),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // endregion

    public boolean hasChanges() {
        return dataChanged;
    }

    private void logEvent(String id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("btn_id", id);
        analytics.logEvent(name, bundle);
    }

    /**
     * Maps the preference 0 to 4 onto tiny through huge text sizes in pixels; any other value
     * leaves the layout's size. Tiny and huge use getDimensionPixelSize, rounded to whole pixels,
     * while the others use the float from getDimension.
     */
    private void applyTextSize(int font, ViewHolder holder) {
        switch (font) {
            case 0:
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(R.dimen.text_size_editor_tiny));
                break;
            case 1:
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_size_editor_small));
                break;
            case 2:
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_size_editor_medium));
                break;
            case 3:
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.text_size_editor_large));
                break;
            case 4:
                holder.text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimensionPixelSize(R.dimen.text_size_editor_huge));
                break;
        }
    }
}
