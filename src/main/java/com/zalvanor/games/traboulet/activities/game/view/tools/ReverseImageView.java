/*
 * An ImageView that draws whatever it would normally show turned half a turn inside its own
 * bounds, so the picture appears upside down; each constructor calls init after the superclass
 * constructor.
 */
package com.zalvanor.games.traboulet.activities.game.view.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReverseImageView extends ImageView
{
    private static final Logger logger_ = LoggerFactory.getLogger(ReverseImageView.class);

    public ReverseImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public ReverseImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ReverseImageView(Context context)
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
        // Translating by the view size before rotating maps each point (x, y) to (width - x,
        // height - y), so for a 100x40 view the origin lands at (100, 40). Rotating first would
        // push the drawing into negative coordinates, off the view.
        canvas.translate(getWidth(), getHeight());
        canvas.rotate(180);

        super.onDraw(canvas);
    }
}
