/*
 * Draws an image rotated half a turn on screen, while measuring and layout stay those of a plain
 * ImageView; each constructor calls init, which does nothing.
 */
package com.zalvanor.games.traboulet.tools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReverseImageView extends ImageView {

    private static final Logger logger_ = LoggerFactory.getLogger(ReverseImageView.class);

    public ReverseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ReverseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReverseImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the content upside down
        canvas.translate(getWidth(), getHeight());
        // Translating to the bottom-right corner before rotating maps a point (x, y) to (width -
        // x, height - y), so in a 100 by 40 view (10, 5) lands at (90, 35), still inside the
        // bounds.
        canvas.rotate(180);
        super.onDraw(canvas);
    }
}
