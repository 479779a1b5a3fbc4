package ru.drarelor.merchant.view.components.gesture;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Распознавание жестов: смахивание в четыре стороны и двойное касание
 */
public class GestureFilter extends GestureDetector.SimpleOnGestureListener {

    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    private static final int SWIPE_MIN_DISTANCE_DP = 60;
    private static final int SWIPE_MIN_VELOCITY_DP = 100;

    public interface GestureListener {
        void onSwipe(int direction);

        void onDoubleTap();
    }

    private final GestureDetector detector;
    private final GestureListener listener;
    private final float minDistance;
    private final float minVelocity;

    public GestureFilter(Activity activity, GestureListener listener) {
        this.listener = listener;
        this.detector = new GestureDetector(activity, this);
        float density = activity.getResources().getDisplayMetrics().density;
        this.minDistance = SWIPE_MIN_DISTANCE_DP * density;
        this.minVelocity = SWIPE_MIN_VELOCITY_DP * density;
    }

    public void onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();

        if (Math.abs(dx) > Math.abs(dy)) {
            if (Math.abs(dx) > minDistance && Math.abs(velocityX) > minVelocity) {
                listener.onSwipe(dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT);
                return true;
            }
        } else if (Math.abs(dy) > minDistance && Math.abs(velocityY) > minVelocity) {
            listener.onSwipe(dy < 0 ? SWIPE_UP : SWIPE_DOWN);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        listener.onDoubleTap();
        return true;
    }
}
