package com.callavio.note.premium.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;

import androidx.core.content.ContextCompat;

import com.callavio.note.premium.R;

import app.bubble.BubbleConfig;
import app.bubble.BubbleService;

public class FloatingWidgetNote extends BubbleService {

    /**
     * Builds the bubble's look. A fresh note view is inflated on each call with no parent, so the
     * root layout params from the XML are not applied.
     */
    @Override
    protected BubbleConfig getConfig() {
        Context context = getApplicationContext();

        BubbleConfig.BubbleConfigBuilder builder = new BubbleConfig.BubbleConfigBuilder();
        builder.setIcon(ContextCompat.getDrawable(context, R.mipmap.ic_launcher));
        builder.setCloseIcon(ContextCompat.getDrawable(context, R.drawable.close_bubble));
        builder.setWidth(64);
        builder.setView(getInflater().inflate(R.layout.floating_widget_note, null));
        builder.setHeight(72);
        builder.setPadding(4);
        builder.setAlpha(0.5F);
        builder.setMargin(25);
        builder.setClosable(true);
        // parseColor throws IllegalArgumentException on a malformed hex string, so edit these
        // literals with care.
        builder.setBackgroundColor(Color.parseColor("#fffde7"));
        builder.setIconColor(Color.parseColor("#ffc400"));
        builder.setGravity(Gravity.END);
        return builder.build();
    }
}
