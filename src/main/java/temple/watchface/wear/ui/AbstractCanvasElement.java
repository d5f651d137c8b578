package temple.watchface.wear.ui;

import android.graphics.Canvas;
import android.graphics.Point;
import android.text.format.Time;

/**
 * Base for drawable parts. draw() runs translated to _position and scaled by _scale, and the
 * canvas state is restored afterwards.
 */
public abstract class AbstractCanvasElement
{
    /*----------------------------------PRIVATE VARIABLES---------------------------------*/

    protected boolean _antiAlias;
    protected boolean _isInitialized;
    protected boolean _isAmbient;
    protected boolean _lowAmbient;

    protected Canvas _canvas;

    protected Point _position = new Point();
    protected float _scale = 1;
    protected Time _time;

    /*-----------------------------------PUBLIC FUNCTIONS---------------------------------*/

    public void init(Canvas canvas, boolean lowAmbient) {
        // Throws an Error, not an exception, when the canvas is null.
        if (canvas == null) {
            throw new ExceptionInInitializerError("Canvas can't be null.");
        }

        _canvas = canvas;
        _lowAmbient = lowAmbient;
        _isInitialized = true;
    }

    /**
     * Swaps the target canvas but does not mark the element initialized; init is still needed.
     */
    public void setCanvas(Canvas value) {
        _canvas = value;
    }

    public void setPosition(Point value) {
        _position = value;
    }

    /**
     * Sets the scale of the element
     * @param value The new scale of the element
     */
    public void setScale(float value) {
        _scale = value;
    }

    /**
     * Draws the element onto the canvas.
     */
    public void update() {
        onUpdate();
    }

    /**
     * Updates the object to the given time
     * @param time The new time value
     */
    public void update(Time time) {
        // update() without a time keeps the last one given, which is null until this is first
        // called.
        _time = time;
        onUpdate();
    }

    /**
     * Sets if the element is in an ambient (low power) state or not
     * @param value True if ambient, false otherwise
     */
    public void setIsAmbient(boolean value) {
        _isAmbient = value;

        // Antialiasing is switched off in ambient only on low-bit-ambient screens.
        if (_lowAmbient) {
            setAntiAlias(!_isAmbient);
        }
    }

    /**
     * Sets if the element should be antialiased
     * @param antiAlias True if antialiased, false otherwise
     */
    public void setAntiAlias(boolean antiAlias) {
        _antiAlias = antiAlias;
    }

    /*----------------------------------PROTECTED FUNCTIONS-------------------------------*/

    protected abstract void draw();

    /*-------------------------------PRIVATE/INTERNAL FUNCTIONS---------------------------*/

    private void onUpdate() {
        // Before init this does nothing.
        if (_isInitialized) {
            // restoreToCount undoes this translate and scale, plus any saves draw() leaves open,
            // so they do not leak into other elements.
            int count = _canvas.save();
            _canvas.translate(_position.x, _position.y);
            _canvas.scale(_scale, _scale);

            draw();

            _canvas.restoreToCount(count);
        }
    }

}
