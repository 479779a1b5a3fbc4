/*
 * Prints the Z report taken from the "receipt4print" intent extra, formatted by
 * ReportUtils.generateZReport, together with an optional header logo and the company name,
 * address, phone and INN from settings, through printReport. nextStep closes the page.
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

public class PrintZReportActivity extends APrintActivity {

	@Override
	protected boolean isReceiptLocal() {
		return false;
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.print_z_report);
	}

	@Override
	protected void print(){
		Report report = getIntent().getParcelableExtra("receipt4print");
		setCurrentState(State.printing);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The logo is decoded at its pixel size without density scaling; when no logo_header
		// drawable is found the identifier is 0 and logo stays null.
		options.inScaled = false;
		int logoId = getResources().getIdentifier("logo_header", "drawable", getPackageName());
		Bitmap logo = null;
		if (logoId > 0 ) {
			logo = BitmapFactory.decodeResource(getActivity().getResources(), logoId, options);
		}
		Logger.log(logo == null ? "logo is null": "logo size " + logo.getHeight()+ "x" + logo.getWidth());
		// A missing report shows a long notice and prints nothing, while the view is already in
		// the printing state.
		if (report == null) {
			Notify.showLong(getActivity(), "Отчет не загружен");
		} else {
			printReport(
					logo,
					settings.getCompany(),
					settings.getCompanyAddress(),
					settings.getPhone(),
					settings.getINN(),
					ReportUtils.generateZReport(getApplicationContext(), report)
			);
		}
	}

	@Override
	public void nextStep() {
		finishActivity();
	}

	@Override
	protected Activity getActivity() {
		return this;
	}
}
