/*
 * Multi-line text field that draws a ruled line under every text line, and keeps drawing lines
 * down the whole view when the text is short.
 */
package com.callavio.note.premium.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.callavio.note.premium.R;

public class DrawLines extends AppCompatEditText {
	private final Rect bounds;
	private final Paint linePaint;

	public DrawLines(Context context, AttributeSet attrs) {
		super(context, attrs);

		bounds = new Rect();

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
	}

	private int getVisibleLineCount() {
		// Chooses the larger of lines that fit and lines of text; for example a 600 px height with
		// 50 px lines gives 12, but 15 text lines give 15.
		int visibleLines = getHeight() / getLineHeight();
		if (getLineCount() > visibleLines)
			return getLineCount();
		else
			return visibleLines;
	}

	private void drawRuledLines(Canvas canvas) {
		// Starts from the first line's baseline, draws each rule one pixel below it, and steps
		// down one line height at a time.
		int baseline = getLineBounds(0, bounds);
		for (int i = 0; i < getVisibleLineCount(); i++) {
			canvas.drawLine(bounds.left, baseline + 1, bounds.right, baseline + 1, linePaint);
			baseline += getLineHeight();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRuledLines(canvas);
	}
}
