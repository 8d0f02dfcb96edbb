/*
 * Turns touch drags into rank steps. On each move the finger's angle about the view's centre is
 * compared with the last one, and the signed difference is added to turned. Every full
 * DEGREES_PER_RANK in turned moves the rank one step and rotates the children. The listener hears
 * the down, each change, any push past an end, and the up.
 */
package com.brinedor.superflashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The flash-rate dial. Turning a finger around its centre moves the rank between 0 and 9, one
 * step for each DEGREES_PER_RANK degrees, clockwise up. Its children turn with the rank.
 */
public class RankChangeView2 extends FrameLayout {

    private static final int MAX_RANK = 9;
    private static final float DEGREES_PER_RANK = 30f;

    /**
     * Kept between 0 and MAX_RANK by onTouchEvent; setRank stores whatever value it is given.
     */
    private int rank = 0;
    /**
     * Angle of the previous touch point in degrees, from -180 to 180, as atan2 gives it.
     */
    private float lastAngle;
    /**
     * Degrees turned since the rank last changed.
     */
    private float turned;
    /**
     * Set once a drag has pushed against an end, so onEnd is called once per push.
     */
    private boolean atEnd;
    private OnRankChangeListener onRankChangeListener;

    public RankChangeView2(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastAngle = angleOf(event);
                // Starts a fresh drag, so turning left over from the last gesture does not count.
                turned = 0;
                atEnd = false;
                if (onRankChangeListener != null) {
                    onRankChangeListener.onDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float angle = angleOf(event);
                float delta = angle - lastAngle;
                // The shorter way round, so crossing the -180/180 line is not a full turn.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                lastAngle = angle;
                turned += delta;
                // Loops so that a fast move spanning several steps applies all of them. Example:
                // turned = 65 at rank 3 gives rank 4, then 5, leaving turned = 5.
                while (Math.abs(turned) >= DEGREES_PER_RANK) {
                    int step = turned > 0 ? 1 : -1;
                    // Past an end the leftover turn is dropped, so turning back starts counting
                    // from zero rather than unwinding what was pushed.
                    if (rank + step < 0 || rank + step > MAX_RANK) {
                        turned = 0;
                        if (!atEnd) {
                            atEnd = true;
                            if (onRankChangeListener != null) {
                                onRankChangeListener.onEnd(rank);
                            }
                        }
                        break;
                    }
                    // Keeps the remainder, so partial turns add up across moves.
                    turned -= step * DEGREES_PER_RANK;
                    // Leaving an end re-arms onEnd for the next push against it.
                    atEnd = false;
                    setRank(rank + step);
                    if (onRankChangeListener != null) {
                        onRankChangeListener.onChange(rank);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (onRankChangeListener != null) {
                    onRankChangeListener.onUp();
                }
                return true;
        }
        // Other actions, such as a second pointer going down, go to FrameLayout.
        return super.onTouchEvent(event);
    }

    /**
     * Screen Y grows downwards, so the angle grows clockwise.
     */
    private float angleOf(MotionEvent event) {
        // Measured from the view centre; atan2 gives -180 to 180 degrees, with 0 pointing right.
        return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
    }

    /**
     * Moves the dial without calling the listener.
     */
    public void setRank(int rank) {
        // Every child gets the absolute angle, rank times DEGREES_PER_RANK, not an added delta, so
        // repeated calls do not add up.
        this.rank = rank;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setRotation(rank * DEGREES_PER_RANK);
        }
    }

    public void setOnRankChangeListener(OnRankChangeListener onRankChangeListener) {
        this.onRankChangeListener = onRankChangeListener;
    }

    public interface OnRankChangeListener {
        void onDown();

        void onChange(int rank);

        void onUp();

        void onEnd(int rank);
    }
}
