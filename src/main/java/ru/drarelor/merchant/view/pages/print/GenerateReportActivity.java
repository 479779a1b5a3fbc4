/*
 * Requests one shift report from the server, hands it to the print screen and then closes with
 * success. The reportType extra picks close shift, X report or Z report in sendToService.
 * successResult copies the returned report into the intent as "receipt4print" before opening the
 * print screen. A finished print screen and a dismissed error dialog both lead to nextStep, which
 * finishes with the success code.
 */
package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.report.CloseShiftResponse;
import ru.drarelor.merchant.business.domain.report.ReportResponse;
import ru.drarelor.merchant.business.services.ReportService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class GenerateReportActivity extends AAsyncActivity {

	protected ResponseBase response = null;

	@Override
	protected void create() {
		execute();
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.generation_report);
	}

	@Override
	protected int getLayout() {
		return R.layout.wait_act;
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public void showProgress() {
		// nothing
	}

	@Override
	public void dismissProgress() {
		// nothing
	}

	@Override
	public ResponseBase sendToService(Object... params) {
		ResponseBase response = null;

        Logger.log("report will be " + getIntent().getStringExtra(Extras.reportType));

		// A missing or unrecognized type matches no branch below, so sendToService returns null.
		PrintedReceiptType type = PrintedReceiptType.fromString(getIntent().getStringExtra(Extras.reportType));

        Logger.log("converted " + type);

		if (PrintedReceiptType.close_shift.equals(type)) {
			// Close shift and the X report are stamped with the current time; the Z report instead
			// takes its start from the dateTime extra.
			response = new ReportService(getApplicationContext()).closeShift(settings.getDeviceId(), HashStore.getHash(getActivity()),
					new Date());
		} else if (PrintedReceiptType.x_report.equals(type)) {
				response = new ReportService(getActivity()).printXReport(settings.getDeviceId(), HashStore.getHash(getActivity()),
						new Date());
		} else if (PrintedReceiptType.z_report.equals(type)) {
            Date start = (Date) getIntent().getSerializableExtra(Extras.dateTime);
            response = new ReportService(getActivity()).printZReport(settings.getDeviceId(), HashStore.getHash(getActivity()), start);
        }
		return response;
	}

	@Override
	public void successResult(ResponseBase response) {

        Logger.log("successResult " + response.status);

		// Both response kinds carry the report in a field named report; any other response goes to
		// printing with no receipt extra set.
		if (response instanceof CloseShiftResponse) {
			CloseShiftResponse r = (CloseShiftResponse) response;
			getIntent().putExtra("receipt4print", r.report);
		} else if (response instanceof ReportResponse) {
			ReportResponse r = (ReportResponse) response;
			getIntent().putExtra("receipt4print", r.report);
		}
		goToPrint();
	}

	private void goToPrint() {
		ViewLocator.goToPrintReport(getActivity());
	}

	@Override
	public void errorResult(ResponseBase response) {
        Logger.log("errorResult " + response.status);

		Alert.show(getString(R.string.error), response.result != null ? response.result.getText(getActivity()) : getString(R.string.unknown_error), getString(R.string.ok), new Handler() {
			public void handleMessage(Message msg) {
				nextStep();
			}
		}, getActivity());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code and data from the print screen are ignored, so this step always ends
		// with success.
		nextStep();
	}

	@Override
	public void nextStep() {
		ViewLocator.finActivity(getActivity(), getIntent(), APIResult.success.code);
	}
}
