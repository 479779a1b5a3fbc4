/*
 * Hosts a single PaymentsFragment and passes touch events and activity results on to it. create
 * resets the shared day to now, builds the fragment from the intent's type and packageName extras,
 * and adds it to the content container. Each activity start goes through ViewLocator.setUpIntent
 * with this activity's intent. Results are unpacked from the fragment request code and delivered
 * straight to the fragment.
 */
package ru.drarelor.merchant.view.pages.statistic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.IActivity;
import ru.drarelor.merchant.view.SecureBoundActivity;

public class PaymentsFragmentStack extends AActivity implements IActivity {

    /**
     * Set in create and used by touch forwarding, progress checks and result delivery.
     */
    private PaymentsFragment fragmentPayments;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fragment sees every touch for swipe detection, and normal dispatch still follows so
        // child views get the event too.
        if (fragmentPayments != null) {
            fragmentPayments.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void create() {
        // Each new activity starts on the current day rather than a day left over in the static.
        SecureBoundActivity.time = System.currentTimeMillis();
        fragmentPayments = PaymentsFragment.newInstance((StatisticType) getIntent().getSerializableExtra(Extras.type),
                getIntent().getStringExtra("packageName"));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.content, fragmentPayments).commit();
    }

    @Override
    public boolean isInProgress() {
        // Relies on create having run first, since fragmentPayments is only assigned there.
        return fragmentPayments.isInProgress();
    }

    @Override
    protected String getTopBarTitle() {
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_stack;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public void startActivity(Intent intent) {
        // All three start paths pass the new intent through ViewLocator.setUpIntent together with
        // this activity's intent.
        super.startActivity(ViewLocator.setUpIntent(getIntent(), intent));
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(ViewLocator.setUpIntent(getIntent(), intent), requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, ViewLocator.setUpIntent(getIntent(), intent), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResultLog(requestCode, resultCode, data);
        if (fragmentPayments != null) {
            // The support FragmentActivity packs the fragment's index into the upper 16 bits of
            // the request code for startActivityFromFragment, so masking with 0xFFFF recovers 120
            // or 121.
            int originalRequest = requestCode & 0xFFFF;
            fragmentPayments.onActivityResult(originalRequest, resultCode, data);
        }
    }
}
