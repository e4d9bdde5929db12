package com.callavio.note.premium.color.picker;

/**
 * Callbacks of {@link ColorPickerDialog}.
 */
public final class ColorPickerListeners {

    private ColorPickerListeners() {
    }

    public interface OnColorSelectedListener {
        /** Called with the colour of the tapped swatch. */
        void onColorSelected(int color);
    }
}
