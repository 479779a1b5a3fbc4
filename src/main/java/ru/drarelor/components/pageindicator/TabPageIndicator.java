/*
 * Shows one clickable text tab per pager page in a horizontally scrolling row and keeps the
 * selected tab and the current page in step. setViewPager must be called once the pager has an
 * adapter. It registers this view as the pager's page listener, rebuilds the tabs from the
 * adapter's page titles and marks the current tab. Page events from the pager pass through this
 * class. They are forwarded to the optional listener from setOnPageChangeListener, because this
 * view takes the pager's own listener slot.
 */
package ru.drarelor.components.pageindicator;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Строка вкладок над ViewPager: вкладка на каждую страницу, выбор вкладки листает страницы и наоборот
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Child order matches page indexes, and selectTab relies on that when it casts each child to
     * TextView.
     */
    private final LinearLayout tabsLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);

        tabsLayout = new LinearLayout(context);
        tabsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Replaces any listener already set on the pager, so callers who want page events go
        // through setOnPageChangeListener instead.
        viewPager.setOnPageChangeListener(this);

        tabsLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Converts 8 dp to pixels: on a screen with density 2.0 the padding is 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy, so each click listener captures its own page index.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setClickable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TabPageIndicator.this.viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row equally between the tabs, and fillViewport
            // stretches the row to the width of the scroll view.
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabsLayout.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                // Centers the selected tab: in a 400 px wide view, a 100 px tab at left 500 gives
                // a scroll x of 500 - (400 - 100) / 2 = 350.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Выбор страницы (пейджером или напрямую): листает пейджер, отмечает вкладку, сообщает слушателю
     */
    @Override
    public void onPageSelected(int position) {
        if (viewPager.getCurrentItem() != position) {
            // пейджер вернет событие сюда же через onPageSelected
            viewPager.setCurrentItem(position);
            return;
        }
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
