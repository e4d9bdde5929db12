/*
 * Supplies the two cells of the create dialog's grid. Each cell pairs an icon drawable with the
 * caller's title at the same position, and recycled views reuse a ViewHolder kept in the view's
 * tag.
 */
package com.callavio.note.premium.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavio.note.premium.R;

public class DialogMenuAdapter extends BaseAdapter {

    /**
     * Fixes the entry count at two: position 0 is the note icon and position 1 the checklist icon,
     * matching the positions MainActivity.onItemClick acts on.
     */
    private final Integer[] icons = new Integer[]{
            R.drawable.ic_create_note_dialog_light,
            R.drawable.ic_create_checklist_dialog_light};

    /**
     * Needs at least as many entries as icons, since getView indexes it by the same position.
     */
    private final String[] titles;
    private final Context context;

    public DialogMenuAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The count comes from icons rather than titles, so any titles past the second are never
        // shown.
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is no view to reuse; a reused view already carries its
        // holder in its tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.custom_column_menu, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.tv_item_menu);
            holder.icon = convertView.findViewById(R.id.imv_item_menu);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setAdjustViewBounds(true);
        holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The same position indexes both arrays, so the title and icon in a cell always belong
        // together.
        holder.title.setText(titles[position]);
        holder.title.setTag(position);
        holder.icon.setImageResource(icons[position]);
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView icon;

    }
}
