package kia.india.kiauvolite.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import kia.india.kiauvolite.R;

/**
 * A seekBar to guarantee that touching the seekBar without dragging it won't change the
 * progress and therefore the position of the thumb
 */
public class CustomSeekBar extends AppCompatSeekBar {
    /**
     * progress at touch start
     */
    private int startProgress;

    /**
     * position at touch start
     */
    private float startTouch = 0;

    /**
     * on seekBar change listener
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    private Paint paint = new Paint();
    private RectF rectF = new RectF();



    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * The seek bar measure, keeping the measured width and height
     *
     * @see androidx.appcompat.widget.AppCompatSeekBar#onMeasure(int, int)
     */
    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec,
                                                int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    /**
     * Draws a rounded background track and a rounded progress track below the thumb
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected final void onDraw(Canvas c) {

        float radius=22;
        float heightOffset= 22;
        int height = getHeight();
        float centerY=((float) height) / 2;

        // The track is a band 44 px tall, centred vertically. For a view 100 px high, top is 28
        // and bottom is 72.
        int top = (int) (centerY  - heightOffset);
        int bottom = (int) (centerY  + heightOffset);
        int left= getPaddingLeft();
        int right=getWidth() - getPaddingRight();
        int width=getWidth()-getPaddingLeft()-getPaddingRight();



        rectF.set(left, top, right, bottom);
        paint.setColor(getResources().getColor(R.color.seekBack));
        c.drawRoundRect(rectF, radius, radius, paint);

        // Fill end in pixels: progress scaled to the padded track width, plus twice the thumb
        // offset. With width 400, max 100 and progress 25, this is 100 + 2 * thumbOffset.
        float endProgress=(float) getProgress()*width/getMax() + 2*getThumbOffset();

        rectF.set(left - getThumbOffset()/2.0F, top, endProgress, bottom);
        paint.setColor(getResources().getColor(R.color.seekProgress));
        c.drawRoundRect(rectF, radius, radius, paint);
        // The base drawing runs last so the thumb is painted over both rounded tracks.
        super.onDraw(c);

    }

    /**
     * Sets a callback that notifies clients when the progress level has been
     * changed. This includes changes that were initiated by the user through a
     * touch gesture as well as changes that were initiated programmatically.
     *
     * @param onChangeListener
     *            the change listener
     */
    @Override
    public final void setOnSeekBarChangeListener(
            OnSeekBarChangeListener onChangeListener) {
        // The listener is kept here and not handed to the base class, so every callback comes only
        // from this class.
        mOnSeekBarChangeListener = onChangeListener;
    }

    /**
     * Handles touch screen motion events and set the progress according with the interaction
     *
     * @see
     * android.widget.AbsSeekBar#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Record where the touch and progress started. Moves are applied relative to
                // these, so a tap with no drag leaves the thumb where it was.
                startTouch = event.getX();
                startProgress = getProgress();


                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(this);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }

                break;
            case MotionEvent.ACTION_MOVE:

                final float change = (event.getX()-startTouch);
                final int progressChange = (int) (getMax() * (event.getX()-startTouch) / getWidth());


                // The drag distance is scaled by max over the full view width, padding included.
                // With max 100 and width 500, a 50 px drag to the right adds 10. The int cast
                // truncates toward zero, so a drag shorter than width/max pixels changes nothing.
                int value =  startProgress + (int) (getMax() * (event.getX()-startTouch) / getWidth());

                // Clamp to 0..max, because a drag can run past either end of the bar.
                if (value< 0){
                    value = 0;
                }else {
                    if (value> getMax()){
                        value = getMax();
                    }
                }



                Log.d("seekbar123", "change: " + change +" converted change: " + progressChange + " progress " +startProgress + " final "+value);

                setProgressInternally(value, true);

                break;
            default:
                break;
        }
        // Every event is consumed while the view is enabled, so MOVE and UP keep arriving here.
        // The base class touch handling never runs.
        return true;
    }

    /**
     * Sets the progress and notifies the listener if it changed.
     *
     * @param progress
     *            The progress, a value between 0 and {@link #getMax() max}.
     * @param isUser
     *            whether the change was initiated by the user
     */
    private void setProgressInternally(int progress, boolean isUser) {
        Log.d("seekbar123"," progress "+progress + " getProgress"+getProgress() + " isUser "+isUser );
        // The listener fires only on a real change, so repeated MOVE events that land on the same
        // value produce no callbacks.
        if (progress != getProgress()) {
            Log.d("seekbarinner", " progress " + progress + " getProgress" + getProgress() + " isUser " + isUser);
            super.setProgress(progress);
            if (mOnSeekBarChangeListener != null) {
                mOnSeekBarChangeListener.onProgressChanged(this, progress,
                        isUser);
            }
        }
        // recalculate thumb position after progress change
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    /**
     * Sets the progress as a change not initiated by the user
     *
     * @param progress
     *            The progress, a value between 0 and {@link #getMax() max}.
     */
    @Override
    public final void setProgress(int progress) {
        Log.d("seekbarlower"," progress "+progress + " getProgress"+getProgress() );
        setProgressInternally(progress, false);
    }


}
