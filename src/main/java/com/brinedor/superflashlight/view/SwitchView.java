/*
 * Vertical drag switch: the power_bt knob slides between y 0 (on) and sHeight - pHeight (off).
 * onSizeChanged measures the track and parks the knob at the bottom. dispatchTouchEvent drags the
 * knob, flips the state at the track midpoint (updating the power_state image level and the
 * listener), and on release snaps it to the nearer end via homing.
 */
package com.brinedor.superflashlight.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinedor.superflashlight.R;
import com.brinedor.superflashlight.e.LightLog;

public class SwitchView extends RelativeLayout {

    private float width, height;
    /**
     * Previous pointer Y; each move adds only the change since then, so the knob keeps its offset
     * from the finger instead of jumping to it.
     */
    private float touch_y;
    private float currentY;//当前Y轴
    private RelativeLayout power_bt;//开关button
    private ImageView power_state;//开关状态
    private OnStateChangeListener onStateChangeListener;
    private float offset;
    private float pHeight;
    private float sHeight;
    private boolean isDown = true;


    public SwitchView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        if (findViewById(R.id.power_state) instanceof ImageView) {
            power_state = (ImageView) findViewById(R.id.power_state);
        } else {
            LightLog.logDebug("SwitchView", "开关状态不存在");
        }
        if (findViewById(R.id.power_bt) instanceof RelativeLayout) {
            power_bt = (RelativeLayout) findViewById(R.id.power_bt);
            pHeight = getResources().getDimension(R.dimen.power_bt_height) - 0f * getResources().getDimension(R.dimen.margin_7);
            sHeight = height - 1f * getResources().getDimension(R.dimen.margin_30);
            currentY = sHeight - pHeight;//初始在下面
            if (currentY < 0) {
                currentY = 0;
            } else if (currentY > sHeight - pHeight) {
                currentY = sHeight - pHeight;
            }
            power_bt.setY(currentY);
        } else {
            LightLog.logDebug("SwitchView", "开关View不存在");
        }
    }

    /**
     * Current on state; each midpoint crossing while dragging flips it and fires the listener
     * once.
     */
    private boolean light = false;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                touch_y = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                currentY = currentY + (y - touch_y);
                if (currentY < 0) {
                    currentY = 0;
                } else if (currentY > sHeight - pHeight) {
                    currentY = sHeight - pHeight;
                }
                // Example: travel 300, midpoint 150; dragging up from 300 by 160 reaches 140,
                // which turns the light on and reports true.
                if (currentY <= (sHeight - pHeight) / 2 && !light) {
                    light = true;
                    power_state.setImageLevel(1);
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onChange(true);
                    }
                } else if (currentY > (sHeight - pHeight) / 2 && light) {
                    light = false;
                    // Turning off during a drag jumps the knob straight to the bottom instead of
                    // following the finger.
                    currentY = sHeight - pHeight;
                    power_state.setImageLevel(0);
                    if (onStateChangeListener != null) {
                        onStateChangeListener.onChange(false);
                    }

                }
                power_bt.setY(currentY);
                touch_y = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                isDown = false;
                // Release snaps to the nearer end; exactly the midpoint counts as on.
                if (currentY <= (sHeight - pHeight) / 2) {
                    currentY = 0;
                } else {
                    currentY = sHeight - pHeight;
                }
                homing(currentY);
                break;
        }
        // isDown holds from ACTION_DOWN until ACTION_UP, so down and move events are consumed here
        // and only the up event reaches super.
        return !isDown ? super.dispatchTouchEvent(event) : true;
    }

    /**
     * Only moves the knob, to the top for on or the bottom for off; the light flag, image level
     * and listener are left unchanged.
     */
    public void setState(boolean on){
        if (on){
            currentY = 0;
        }else {
            currentY = sHeight - pHeight;
        }
        homing(currentY);
    }



    private void homing(float Y) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(power_bt, "y", power_bt.getY(), Y);
        // 150 ms per half travel: with travel 300, going from 140 to 0 takes 140 ms and a full run
        // takes 300 ms.
        animator.setDuration((long) (150 * Math.abs((power_bt.getY() - Y) / ((sHeight - pHeight) / 2))));
        animator.start();
    }

    public void setChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    public interface OnStateChangeListener {
        void onChange(boolean on);
    }
}
