/*
 * A TextView that renders its text upside down by turning the canvas 180 degrees about the view's
 * centre before the normal drawing runs; all constructors call init.
 */
package com.zalvanor.games.traboulet.activities.game.view.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReverseTextView extends TextView
{
    private static final Logger logger_ = LoggerFactory.getLogger(ReverseTextView.class);

    public ReverseTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public ReverseTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ReverseTextView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The order matters: translate to the far corner, then rotate, so (x, y) becomes (width -
        // x, height - y) and the text stays inside the view, e.g. 0,0 becomes 200,50 for a 200x50
        // view.
        canvas.translate(getWidth(), getHeight());
        canvas.rotate(180);
        super.onDraw(canvas);
    }
}
