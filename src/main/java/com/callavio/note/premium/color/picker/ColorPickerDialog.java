package com.callavio.note.premium.color.picker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

/**
 * Shows a title and a grid of round colour swatches. A tap on a swatch hands its colour to the
 * listener and closes the dialog. The views are built in code, so no layout resource is needed.
 */
@SuppressWarnings("deprecation")
public class ColorPickerDialog extends DialogFragment {

    private static final String KEY_TITLE = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    private ColorPickerListeners.OnColorSelectedListener listener;

    /**
     * size 1 gives large swatches, any other value small ones. The swatch equal to selectedColor
     * gets a dark ring.
     */
    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor,
                                                int columns, int size) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);

        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerListeners.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        float density = getResources().getDisplayMetrics().density;
        int side = (int) ((args.getInt(KEY_SIZE) == 1 ? 56 : 40) * density);
        int margin = (int) (6 * density);
        int selectedColor = args.getInt(KEY_SELECTED);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(args.getInt(KEY_COLUMNS));
        grid.setPadding(3 * margin, 2 * margin, 3 * margin, 2 * margin);

        for (final int color : args.getIntArray(KEY_COLORS)) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(color);
            if (color == selectedColor) swatch.setStroke((int) (3 * density), Color.DKGRAY);

            View view = new View(getActivity());
            view.setBackground(swatch);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = side;
            params.height = side;
            params.setMargins(margin, margin, margin, margin);
            view.setLayoutParams(params);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A dialog restored by the system has no listener; the tap then only closes it.
                    if (listener != null) listener.onColorSelected(color);
                    dismiss();
                }
            });
            grid.addView(view);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE))
                .setView(grid)
                .create();
    }
}
