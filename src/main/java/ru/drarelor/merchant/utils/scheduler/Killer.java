/*
 * Closes an activity after the user has been idle for too long. A CountDownTimer ticks once per
 * interval and compares the static touchTime, moved forward by updateTouchTime, with the current
 * time minus 90% of the interval. When that touch is older and the activity is not busy, the
 * activity returns a result to the app that called it, or goes home, and then finishes. start arms
 * the timer and stop cancels it.
 */
package ru.drarelor.merchant.utils.scheduler;

import android.os.CountDownTimer;

import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.Def;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.AActivity;
import ru.drarelor.merchant.view.pages.bill.receipt.ReceiptActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureActivity;

/*
* Закрывает активность, если пользователь долго не касался экрана
* */
public class Killer {

    /**
     * Set by start, then cancelled and cleared by stop.
     */
    CountDownTimer downTimer;
    /**
     * Static, so a touch recorded through any Killer instance resets the idle clock for all of
     * them. It starts at class-load time.
     */
    public static long touchTime = getCurrentTime();

    private static long getCurrentTime() {
        return (new Date()).getTime();
    }

    public void start(final AActivity activity, final long ms) {
        long liveTime = ms;
        // The signature screen waits five times longer: with ms = 60000, each tick comes 300000 ms
        // apart.
        if (activity instanceof SignatureActivity) {
            liveTime *= 5;
        }
        final long live_time = liveTime;
        // The timer covers 15 intervals, for example 900000 ms at a 60000 ms interval. After that
        // onFinish only logs, so no more idle checks happen.
        final long millisInFuture = 15 * live_time;
        downTimer = new CountDownTimer(millisInFuture, live_time) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A touch newer than now minus 90% of the interval counts as activity. At 60000
                // ms, a touch within the last 54000 ms keeps the activity open.
                final long curTime = getCurrentTime() - (long) (live_time * 0.9);
                if (touchTime > curTime) {
                    Logger.log("TouchTime: " + touchTime + (touchTime > curTime ? ">" : "<") + " currentTime+liveTime: " + curTime);
                    Logger.log("TouchTimeDiff: " + (curTime - touchTime));
                } else {
                    boolean isProgress = activity.isInProgress();
                    Logger.log(activity.getClass().getName() + " isProgress " + isProgress);
                    // While the activity reports work in progress, the touch time is refreshed, so
                    // the idle window starts over instead of closing the screen.
                    if (isProgress) {
                        Logger.log("TouchTime: " + touchTime + (touchTime > curTime ? ">" : "<") + " currentTime+liveTime: " + curTime + " activity.isInProgress " + activity.isInProgress());
                        updateTouchTime();
                    } else {
                        Logger.log("CountDownTimer onTick " + activity.getClass().getName());
                        // The activity was opened by another app (packageName extra) or through a
                        // Def with the API3 entry point. ReceiptActivity then returns success with
                        // its own intent, and every other activity returns waiting_timeout. Any
                        // other launch goes to the home screen.
                        if (activity.getIntent().hasExtra("packageName")
                                || ((activity.getIntent().hasExtra("def")) && ((Def) activity.getIntent().getParcelableExtra("def")).entryPoint == EntryPoint.API3)) {
                            if (activity instanceof ReceiptActivity) {
                                activity.setResult(APIResult.success.code, activity.getIntent());
                            } else {
                                activity.setResult(APIResult.waiting_timeout.code);
                            }
                            activity.finish();
                        } else {
                            ViewLocator.goHome(activity);
                        }
                        activity.finish();
                        Logger.log("CountDownTimer onTick done");
                    }
                }
            }

            @Override
            public void onFinish() {
                Logger.log("CountDownTimer onFinish");
            }
        };
        downTimer.start();
    }

    /**
     * Resets the shared idle clock to now. The tick also calls it while the activity is in
     * progress.
     */
    public void updateTouchTime() {
        touchTime = getCurrentTime();
    }

    /**
     * Does nothing when no timer is running, so calling it again is harmless.
     */
    public void stop(AActivity activity) {
        if (downTimer != null) {
            downTimer.cancel();
            downTimer = null;
            Logger.log("CountDownTimer stopped from " + activity.getClass().getName());
        }
    }

}
