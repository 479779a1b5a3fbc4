/*
 * Shows three payment lists (declined, approved, voided) as swipeable tabs, each a
 * PaymentsFragment built for the package name passed in the launching intent. create fills the
 * tabs array and hands it to TabsAdapter for the ViewPager. It also wires the TabPageIndicator so
 * that selecting a page refreshes that tab's fragment and records its index in currentPage.
 * onActivityResult then sends incoming results to the fragment at currentPage, so results reach
 * the tab that was last selected through the listener.
 */
package ru.drarelor.merchant.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import ru.drarelor.components.pageindicator.TabPageIndicator;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.pages.statistic.PaymentsFragment;
import ru.drarelor.merchant.view.pages.statistic.StatisticType;

/**
 * Компонент просмотра с табами
 */
public class TabsPager extends AActivity {

    /**
     * Stores the given array on a directly constructed instance; create replaces tabs with its own
     * three entries regardless.
     */
    public static TabsPager newInstance(ContentTab[] tab) {
        TabsPager tabsPager = new TabsPager();
        tabsPager.tabs = tab;
        return tabsPager;
    }

    ContentTab[] tabs;

    @Override
    protected void create() {
        // Records the current time in a static field of SecureBoundActivity before the screen is
        // built.
        SecureBoundActivity.time = System.currentTimeMillis();

        // Tab order here fixes the page indexes: 0 declined, 1 approved, 2 voided; the initial
        // selection of index 1 and the value of currentPage depend on it.
        tabs = new ContentTab[3];
        tabs[0] = new ContentTab(
                getString(R.string.declined).toUpperCase(),
                PaymentsFragment.newInstance(StatisticType.declined, getIntent().getStringExtra("packageName"))
        );
        tabs[1] = new ContentTab(
                getString(R.string.payments_menu).toUpperCase(),
                PaymentsFragment.newInstance(StatisticType.approved, getIntent().getStringExtra("packageName"))
        );
        tabs[2] = new ContentTab(
                getString(R.string.voided).toUpperCase(),
                PaymentsFragment.newInstance(StatisticType.voided, getIntent().getStringExtra("packageName"))
        );
        FragmentPagerAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Refreshes the newly shown fragment's data and remembers its index for
                // onActivityResult; indexes outside the array are ignored.
                if (tabs != null && i < tabs.length) {
                    tabs[i].fragment.update();
                    currentPage = i;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        indicator.setViewPager(pager);
        // Opens on index 1, the approved payments tab.
        indicator.onPageSelected(1);
    }


    @Override
    protected String getTopBarTitle() {
        return getString(R.string.payments_menu);
    }


    @Override
    protected int getLayout() {
        return R.layout.tabs_pager;
    }


    @Override
    protected Activity getActivity() {
        return this;
    }

    /**
     * Адаптер табов
     */
    class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The modulo wraps positions onto the array, e.g. position 4 with three tabs gives
            // tabs[1]; getCount keeps positions within 0..2 in practice.
            return tabs[position % tabs.length].fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position % tabs.length].title;
        }

        @Override
        public int getCount() {
            return tabs != null ? tabs.length : 0;
        }

    }

    private int currentPage = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultLog(requestCode, resultCode, data);
        // With a request code of 0x00020005 the mask below yields 5, the code the fragment itself
        // passed; only the fragment of the selected tab receives the result.
        if (tabs != null && currentPage < tabs.length) {
            // младшие 16 бит - исходный код запроса фрагмента
            int originalRequest = requestCode & 0xFFFF;
            tabs[currentPage].fragment.onActivityResult(originalRequest, resultCode, data);
        } else {
            Logger.log("unknown page!");
        }
    }

    public static class ContentTab {
        public String title;
        public PaymentsFragment fragment;

        public ContentTab(String title, PaymentsFragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }
}
