/*
 * Holds the settings for a floating bubble: icons, an optional custom view, size, colours,
 * gravity, padding, margin, alpha and whether it can be closed. Values are gathered in the nested
 * builder and copied once into a BubbleConfig. The config has only getters, so a built config does
 * not change afterwards. defaults and defaultBuilder start from the builder's own field values and
 * add the launcher icon and close icon from resources, which is why they need a Context.
 */
package app.bubble;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.callavio.note.premium.R;

/**
 * Used to configure the Bubble and Bubble Head
 */
public class BubbleConfig {
    private Drawable icon;
    private Drawable closeIcon;
    /**
     * Stays null unless setView is called; neither factory method sets it.
     */
    private View view;
    private int width;
    private int height;
    private int backgroundColor;
    private int iconColor;
    private int gravity;
    private int padding;
    private int margin;
    private boolean closable;
    private float alpha;

    /**
     * Copies each builder field; the Drawable and View references are shared with the builder, so
     * several configs built from one builder hand out the same objects.
     */
    private BubbleConfig(BubbleConfigBuilder builder) {
        this.icon = builder.icon;
        this.closeIcon = builder.closeIcon;
        this.view = builder.view;
        this.width = builder.width;
        this.height = builder.height;
        this.backgroundColor = builder.backgroundColor;
        this.iconColor = builder.iconColor;
        this.gravity = builder.gravity;
        this.padding = builder.padding;
        this.margin = builder.margin;
        this.closable = builder.closable;
        this.alpha = builder.alpha;
    }

    public static BubbleConfig defaults(Context context) {
        return defaultBuilder(context).build();
    }

    /**
     * Returns a builder rather than a config so callers can override single values before build().
     * Width, height, padding, alpha, closable, colours and gravity get the same values the builder
     * fields already start with; the two icons are what this adds. Margin is not set here and
     * stays at the builder's 4.
     */
    public static BubbleConfigBuilder defaultBuilder(Context context) {
        BubbleConfigBuilder builder = new BubbleConfigBuilder();
        builder.setIcon(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        builder.setCloseIcon(ContextCompat.getDrawable(context, R.drawable.close_bubble));
        builder.setWidth(64);
        builder.setHeight(64);
        builder.setPadding(4);
        builder.setAlpha(1f);
        builder.setClosable(true);
        builder.setBackgroundColor(Color.WHITE);
        builder.setIconColor(Color.WHITE);
        // Goes through setGravity, so its normalisation applies; Gravity.END passes through
        // unchanged.
        builder.setGravity(Gravity.END);

        return builder;
    }

    public int getMargin() {
        return margin;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getWidth() {
        return width;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public View getView() {
        return view;
    }

    public int getGravity() {
        return gravity;
    }

    public int getPadding() {
        return padding;
    }

    public float getAlpha() {
        return alpha;
    }

    public Drawable getCloseIcon() {
        return closeIcon;
    }

    public int getHeight() {
        return height;
    }

    public int getIconColor() {
        return iconColor;
    }

    public boolean isClosable() {
        return closable;
    }

    /**
     * Every field starts with a usable value except the icons and view, so new
     * BubbleConfigBuilder().build() gives a 64 by 64 white bubble with null icons.
     */
    public static final class BubbleConfigBuilder {
        private Drawable icon;
        private Drawable closeIcon;
        private View view;
        private int width = 64;
        private int height = 64;
        private int backgroundColor = Color.WHITE;
        private int iconColor = Color.WHITE;
        private int gravity = Gravity.END;
        private int padding = 4;
        private int margin = 4;

        private float alpha = 1f;

        private boolean closable = true;

        public BubbleConfigBuilder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public BubbleConfigBuilder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public BubbleConfigBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * Each call builds a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public BubbleConfig build() {
            return new BubbleConfig(this);
        }

        public BubbleConfigBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public BubbleConfigBuilder setView(View view) {
            this.view = view;
            return this;
        }

        /**
         * Stores the gravity, then rewrites it: any centring value becomes CENTER_HORIZONTAL, and
         * TOP or BOTTOM becomes END.
         */
        public BubbleConfigBuilder setGravity(int gravity) {
            this.gravity = gravity;

            // The cases match whole values only, so a combined flag such as Gravity.TOP |
            // Gravity.START equals none of them and is kept as given.
            switch (gravity) {
                case Gravity.CENTER_HORIZONTAL:
                case Gravity.CENTER:
                case Gravity.CENTER_VERTICAL:
                    this.gravity = Gravity.CENTER_HORIZONTAL;
                    break;
                case Gravity.TOP:
                case Gravity.BOTTOM:
                    this.gravity = Gravity.END;
                    break;
                // Gravity.START, Gravity.END and every other unmatched value are kept unchanged.
                default:
                    break;
            }

            return this;

        }

        public BubbleConfigBuilder setPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public BubbleConfigBuilder setClosable(boolean closable) {
            this.closable = closable;
            return this;
        }

        public BubbleConfigBuilder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public BubbleConfigBuilder setCloseIcon(Drawable closeIcon) {
            this.closeIcon = closeIcon;
            return this;
        }

        public BubbleConfigBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public BubbleConfigBuilder setIconColor(int iconColor) {
            this.iconColor = iconColor;
            return this;
        }
    }

}
