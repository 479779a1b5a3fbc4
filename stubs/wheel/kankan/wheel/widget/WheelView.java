// Stands in for the android-wheel widget library (kankan.wheel, not on Maven Central): written from its callers.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Vertical wheel: shows the current item in the middle with its neighbours above and below;
 * drag, fling or tap a neighbour to change it. Listeners hear every change of the current item.
 */
public class WheelView extends View {
    /**
     * Fixed at five rows in this stub; the library's wheel lets callers change the number of
     * visible rows with setVisibleItems, with five as its default.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 300;
    private static final int LINE_COLOR = 0xFF888888;

    private AbstractWheelTextAdapter viewAdapter;
    private int currentItem = 0;
    /** Shift of the items in px; positive moves them down */
    private int scrollingOffset = 0;
    private int itemHeight = 0;
    private final List<View> itemViews = new ArrayList<>();
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private int lastScrollY;
    private boolean flinging = false;
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        linePaint.setColor(LINE_COLOR);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /**
     * This stub accepts only the text adapter base class, while the library's setViewAdapter takes
     * its general WheelViewAdapter interface.
     */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        itemViews.clear();
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Makes index current (ignored outside the items); animated slides the items to it
     */
    public void setCurrentItem(int index, boolean animated) {
        if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        stopScrolling();
        currentItem = index;
        if (animated) {
            // the items stay where they are and then slide to the new current one
            scrollingOffset += (index - old) * getItemHeight();
            justify();
        } else {
            scrollingOffset = 0;
        }
        notifyChangingListeners(old, index);
        invalidate();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            View item = getItemsCount() > 0 ? viewAdapter.getItem(0, null, null) : null;
            if (item != null) {
                item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = item.getMeasuredHeight();
            }
            if (itemHeight == 0) {
                itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
            }
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            View item = viewAdapter.getItem(i, null, null);
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            width = Math.max(width, item.getMeasuredWidth());
        }
        width += getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getItemHeight();
        int centerTop = (getHeight() - h) / 2;

        if (viewAdapter != null) {
            int around = VISIBLE_ITEMS / 2 + 1;
            for (int i = -around; i <= around; i++) {
                View item = getItemView(currentItem + i, i + around);
                if (item != null) {
                    canvas.save();
                    canvas.translate(0, centerTop + i * h + scrollingOffset);
                    item.draw(canvas);
                    canvas.restore();
                }
            }
        }
        // frame of the current item
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
    }

    private View getItemView(int index, int slot) {
        while (itemViews.size() <= slot) {
            itemViews.add(null);
        }
        View item = viewAdapter.getItem(index, itemViews.get(slot), null);
        if (item != null) {
            itemViews.set(slot, item);
            item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getItemHeight(), MeasureSpec.EXACTLY));
            item.layout(0, 0, getWidth(), getItemHeight());
        }
        return item;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        if (!handled && !flinging && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            justify();
        }
        return true;
    }

    /**
     * Moves the items by delta px; the item that comes nearest to the middle becomes current
     */
    private void doScroll(int delta) {
        int h = getItemHeight();
        int count = getItemsCount();
        scrollingOffset += delta;

        int newItem = currentItem - Math.round((float) scrollingOffset / h);
        // This stub has no cyclic mode and always clamps at the first and last item; the library's
        // wheel can be switched to cyclic with setCyclic, and then it wraps around instead.
        newItem = Math.max(0, Math.min(count - 1, newItem));
        if (newItem != currentItem) {
            int old = currentItem;
            scrollingOffset -= (currentItem - newItem) * h;
            currentItem = newItem;
            notifyChangingListeners(old, newItem);
        }
        // no scrolling past the first and the last item
        if (currentItem == 0 && scrollingOffset > 0 || currentItem == count - 1 && scrollingOffset < 0) {
            scrollingOffset = 0;
        }
        invalidate();
    }

    /**
     * Slides the current item back to the middle
     */
    private void justify() {
        flinging = false;
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -scrollingOffset, SNAP_DURATION);
            post(animationStep);
        }
    }

    private void stopScrolling() {
        scroller.forceFinished(true);
        removeCallbacks(animationStep);
        flinging = false;
    }

    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollY;
            lastScrollY = y;
            if (delta != 0 && flinging) {
                doScroll(delta);
            } else if (delta != 0) {
                // sliding back to the middle does not change the current item
                scrollingOffset += delta;
                invalidate();
            }
            if (more && !scroller.isFinished()) {
                post(this);
            } else if (flinging) {
                justify();
            }
        }
    };

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            stopScrolling();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            doScroll((int) -distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            int h = getItemHeight();
            // the fling stops at the first and the last item
            int min = -(getItemsCount() - 1 - currentItem) * h - scrollingOffset;
            int max = currentItem * h - scrollingOffset;
            lastScrollY = 0;
            flinging = true;
            scroller.fling(0, 0, 0, (int) velocityY, 0, 0, min, max);
            post(animationStep);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int rows = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
            if (rows != 0) {
                setCurrentItem(currentItem + rows, true);
            }
            // the touch end then slides the items to the middle
            return false;
        }
    };
}
