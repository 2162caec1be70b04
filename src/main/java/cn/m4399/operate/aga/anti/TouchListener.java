package cn.m4399.operate.aga.anti;

import android.view.MotionEvent;

/**
 * Told of each touch that goes down on an anti-addiction window outside its views.
 */
public interface TouchListener {
    /**
     * The event may be recycled after this returns; copy it to keep it.
     */
    void onTouch(MotionEvent event);
}
