package kia.india.kiauvolite.customUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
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
public class VerticalSeekBar extends AppCompatSeekBar {
    /**
     * Rotation to be able to use this view as a vertical seek bar.
     */
    private static final int ROTATION_ANGLE = -90;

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

    private Rect rect = new Rect();
    private Paint paint = new Paint();
    private RectF rectF = new RectF();



    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped before reaching the base class, so it lays out the thumb
        // along the view's vertical length.
        super.onSizeChanged(h, w, oldh, oldw);
    }


    /**
     * The seek bar measure. Width and height are swapped for the vertical orientation
     *
     * @see androidx.appcompat.widget.AppCompatSeekBar#onMeasure(int, int)
     */
    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec,
                                                int heightMeasureSpec) {
        // Measure with the specs swapped, then swap the result back. The base class sizes a
        // horizontal bar as long as this view is tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

    }

    /**
     * Draws a rounded background track and the progress from the middle, then rotates the
     * canvas so the seek bar is drawn vertically
     *
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected final void onDraw(Canvas c) {

        float radius =18;
        int width = getWidth();
        float centerX=((float) width) / 2;

        // The track is 36 px wide, centred horizontally. Left and right padding bound its top and
        // bottom, matching the swapped orientation.
        int left = (int) (centerX  - radius);
        int right = (int) (centerX  + radius);
        int top= getPaddingLeft();
        int bottom= getHeight()-getPaddingRight();
        int height=getHeight()-getPaddingLeft()-getPaddingRight();

        rectF.set(left, top, right, bottom);
        paint.setColor(getResources().getColor(R.color.seekBack));
        c.drawRoundRect(rectF, radius, radius, paint);

        // The fill grows from the vertical centre toward the progress, in integer arithmetic. With
        // max 100, progress 75 and height 400 with no padding, the top is (50-75)*400/100+200 =
        // 100 and the bottom is 200.
        if(getProgress() > getMax()/2){

            rect.set(left,(getMax()/2-getProgress())  * height / getMax() + getHeight()/2, right, getHeight()/2);


            paint.setColor(getResources().getColor(R.color.seekProgress));
            c.drawRect(rect, paint);
        }

        // Below the midpoint the fill runs downward. Progress 25 gives a bottom of
        // (50-25)*400/100+200 = 300. Progress exactly max/2 draws no fill at all.
        if(getProgress() < getMax()/2){

            rect.set(left,getHeight()/2, right, (getMax()/2-getProgress())  * height / getMax() + getHeight()/2);


            paint.setColor(getResources().getColor(R.color.seekProgress));
            c.drawRect(rect, paint);
        }

        // The rotation and shift apply only to the base drawing that follows. The tracks above are
        // already drawn in unrotated coordinates, while the thumb is drawn horizontally and turned
        // into the vertical view.
        c.rotate(ROTATION_ANGLE);
        c.translate(-getHeight(), 0);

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

                // Record the start Y and progress. Moves are measured from here, so a tap alone
                // never moves the thumb.
                startTouch = event.getY();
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

                final float change = (event.getY()-startTouch);
                final int progressChange = (int) (getMax() * (event.getY()-startTouch) / getHeight());


                // The change is subtracted because Y grows downward, so dragging up raises
                // progress. With max 100 and height 400, an 80 px drag upward adds 20.
                int value =  startProgress - (int) (getMax() * (event.getY()-startTouch) / getHeight());

                // Clamp to 0..max, because a drag can run past either end.
                if (value< 0){
                    value = 0;
                }else {
                    if (value> getMax()){
                        value = getMax();
                    }
                }



                Log.d("VerticalSeekBar", "change: " + change +" converted change: " + progressChange + " progress " +startProgress + " final "+value);

                setProgressInternally(value, true);

                break;
            default:
                break;
        }
        // Every event is consumed while enabled, so the gesture stays with this view and the base
        // touch handling never runs.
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
        // The listener is notified only when the value actually changes.
        if (progress != getProgress()) {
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
        setProgressInternally(progress, false);
    }


}
