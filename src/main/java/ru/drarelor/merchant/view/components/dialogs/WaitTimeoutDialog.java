/*
 * A dialog that closes itself on a Timer and posts the timer event to the creating thread's
 * Handler, which cancels the timer and dismisses. A positive timeout is in seconds, and it blocks
 * external dismiss until it expires. A zero or negative timeout instead arms a fixed 120000 ms
 * break timer; when that fires, handlerBreak is notified. In that mode external dismiss is allowed
 * at any time and also cancels the timer.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Диалоговое окно ожидания c автоматическим исчезновением, с возможностью "прерывания" ожидания
 */
public class WaitTimeoutDialog extends Dialog {
    private long timeout;
    private Handler handlerBreak;
    private Timer dismissTimer;

    public WaitTimeoutDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Ignored while a timer exists, so one dialog runs one wait at a time. The timer field is
     * cleared only by the handler or by dismiss.
     */
    public void show(long timeout, Handler handlerBreak) {
        if (dismissTimer == null) {
            this.timeout = timeout;
            this.handlerBreak = handlerBreak;
            if (timeout > 0) {
                createTimer(timeout);
            } else {
                createBreakTimer();
            }
            show();
        }
    }

    /**
     * Timer tasks run on a background thread, so they post here to dismiss on the thread that
     * created the dialog. what 1 marks the break-timer path, which is the only one that notifies
     * handlerBreak.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The timer is cleared before dismiss so that the dismiss guard lets a timed dialog
            // close.
            if (dismissTimer != null) {
                dismissTimer.cancel();
                dismissTimer = null;
            }
            if (msg.what == 1 && handlerBreak != null) handlerBreak.sendEmptyMessage(0);
            dismiss();
        }
    };

    private static long defaultBreakTimeout = 120000;

    private void createBreakTimer() {
        dismissTimer = new Timer();
        dismissTimer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, defaultBreakTimeout);
    }

    /**
     * A timeout of 3 is scheduled as 3 * 1000 = 3000 ms.
     */
    private void createTimer(long timeout) {
        dismissTimer = new Timer();
        dismissTimer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, timeout * 1000);
    }

    @Override
    public void dismiss() {
        // With timeout 5 and a live timer, this call is skipped, and the dialog stays until the
        // handler clears the timer. With timeout 0, it closes at once.
        if (dismissTimer == null || timeout <= 0) {
            if (dismissTimer != null) {
                dismissTimer.cancel();
                dismissTimer = null;
            }
            super.dismiss();
        }
    }
}
