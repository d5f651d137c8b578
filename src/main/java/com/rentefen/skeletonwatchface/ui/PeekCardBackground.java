/*
 * Fills a solid rectangle in one color on the shared canvas, and draws nothing until it is given a
 * rectangle with positive width and height.
 */
package com.rentefen.skeletonwatchface.ui;

import android.graphics.Paint;
import android.graphics.Rect;

import temple.watchface.wear.ui.AbstractCanvasElement;

public class PeekCardBackground extends AbstractCanvasElement {

    private Paint _paint;
    private Rect _rectangle;
    private boolean _isVisible;

    public PeekCardBackground(int color) {

        _paint = new Paint();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setAntiAlias(true);
        _paint.setFilterBitmap(false);
        _paint.setColor(color);
        _paint.setDither(true);
    }

    public void setColor(int color) {
        _paint.setColor(color);
    }

    public void setRectangle(Rect rectangle) {
        _rectangle = rectangle;

        // A null or empty rectangle hides it. The Rect is stored by reference, so later edits by
        // the caller change what is drawn but not this flag.
        _isVisible = _rectangle != null && _rectangle.width() > 0 && _rectangle.height() > 0;
    }

    @Override
    public void draw() {

        if(!_isVisible) {
            return;
        }

        _canvas.drawRect(_rectangle, _paint);

    }

}
