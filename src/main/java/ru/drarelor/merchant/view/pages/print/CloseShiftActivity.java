/*
 * Close-shift report screen built on APrintActivity. Once the base class reports the printer as
 * connected, print() reads the Report from the intent's "receipt4print" extra and prints it. The
 * print uses the shop details from settings and the lines that ReportUtils.generateCloseReport
 * produces. When printing succeeds or the user declines it, nextStep finishes the activity through
 * finishActivity.
 */
package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.report.Report;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.components.notify.Notify;
import ru.drarelor.merchant.view.pages.report.ReportUtils;

/**
 * Экран печатает отчет о закрытии смены.
 *
 * После печатания пользователь возвращается назад
 */
public class CloseShiftActivity extends APrintActivity {


    @Override
    protected void print() {
        Report report = getIntent().getParcelableExtra("receipt4print");


        // The state is set before the report is checked, so the progress bar shows even when
        // nothing gets printed.
        setCurrentState(State.printing);

        // With inScaled false the logo is decoded at its stored pixel size, not scaled to screen
        // density. getIdentifier returns 0 when there is no logo_header drawable, which leaves
        // icon null.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        Bitmap icon = null;
        int resourceId = getResources().getIdentifier("logo_header", "drawable", getPackageName());
        if (resourceId > 0) {
            icon = BitmapFactory.decodeResource(getActivity().getResources(), resourceId, opts);
        }
        Logger.log(icon == null ? "logo is null" : "logo size " + icon.getHeight() + "x" + icon.getWidth());

        // Without a report only a notice is shown; nothing is sent to the printer and the screen
        // stays in the printing state.
        if(report == null) {
            Notify.showLong(getActivity(), getString(R.string.report_not_loaded));
        } else {
            printReport(
                    icon,
                    settings.getCompany(),
                    settings.getCompanyAddress(),
                    settings.getPhone(),
                    settings.getINN(),
                    ReportUtils.generateCloseReport(getApplicationContext(), report) );
        }

    }

    @Override
    protected boolean isReceiptLocal() {
        return false;
    }

    @Override
    protected String getTopBarTitle() {
        return getString(R.string.close_session_ofd);
    }

    /**
     * After the report prints, or after printing is declined, the screen closes with the success
     * code.
     */
    @Override
    public void nextStep() {
        finishActivity();
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

}
