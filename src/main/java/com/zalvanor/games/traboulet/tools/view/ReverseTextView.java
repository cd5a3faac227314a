/*
 * Renders its text rotated half a turn, so it reads upside down, while measuring and layout are
 * left to TextView; each constructor calls init, which is empty.
 */
package com.zalvanor.games.traboulet.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReverseTextView extends TextView {

    private static final Logger logger_ = LoggerFactory.getLogger(ReverseTextView.class);

    public ReverseTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ReverseTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReverseTextView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the text upside down
        canvas.translate(getWidth(), getHeight());
        // Without the earlier translate, rotating about the origin would put the text at negative
        // coordinates, outside the visible area; together they map (x, y) to (width - x, height -
        // y).
        canvas.rotate(180);
        super.onDraw(canvas);
    }
}
