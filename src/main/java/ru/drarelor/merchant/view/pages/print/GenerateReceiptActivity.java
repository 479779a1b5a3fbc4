/*
 * Fetches or uploads the fiscal receipt for one payment, then routes to printing or back to the
 * caller. create looks for locally stored fiscal data for the payment id: if it finds some,
 * execute(fiscalData) uploads it; otherwise execute() asks the server for a ready receipt.
 * sendToService picks the request by whether a parameter was passed. successResult stores the
 * returned receipt in this activity's own intent as "receipt4print" or "terminalReceipt4print",
 * and the intent is what gets handed on or returned. The entry point in def and the intent extras
 * decide whether the flow ends here, opens the print screen, or goes to the print-or-send step.
 */
package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import ru.drarelor.api.APIResult;
import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.DoOption;
import ru.drarelor.merchant.business.domain.EntryPoint;
import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.ResponseBase;
import ru.drarelor.merchant.business.domain.print.FiscalData;
import ru.drarelor.merchant.business.domain.print.PrintResponse;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;
import ru.drarelor.merchant.business.services.ReportService;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.PaymentType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.providers.FiscalDataProvider;
import ru.drarelor.merchant.utils.PaymentTypeConverter;
import ru.drarelor.merchant.view.async.AAsyncActivity;
import ru.drarelor.merchant.view.components.dialogs.Alert;
import ru.drarelor.merchant.view.pages.secure.HashStore;

public class GenerateReceiptActivity extends AAsyncActivity {

	@Override
	protected void create() {

        Logger.log("GenerateReceiptActivity - create");

        FiscalDataProvider provider = FiscalDataProvider.getInstance(getActivity());
        // The paymentId extra must be present; its value is turned into text and parsed, so a
        // non-numeric id throws NumberFormatException here.
        FiscalData fiscalData = provider.load(Integer.parseInt(getIntent().getExtras().get(Extras.paymentId).toString()));

        if (fiscalData != null)
            execute(fiscalData);
        else
            execute();
	}

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.generation_receipt);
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
		ResponseBase response;

        // A FiscalData first parameter comes from the execute(fiscalData) call in create and is
        // uploaded; with no parameters the receipt itself is requested instead.
        if (params != null && params.length > 0)
        {
            FiscalData data = (FiscalData) params[0];

            response = new ReportService(getActivity()).putReceipt(settings.getDeviceId(), HashStore.getHash(getActivity()), data);
        }
        else
        {
            ReceiptType receiptType = null;

            if (getIntent().hasExtra("receiptType"))
                receiptType = (ReceiptType) getIntent().getSerializableExtra("receiptType");

            // An explicit receiptType extra wins; only when it is absent is the type derived from
            // the payment type extra.
            if (receiptType == null)
                receiptType = PaymentTypeConverter.get((PaymentType) getIntent().getSerializableExtra(Extras.paymentType), false);

            Object paymentId = getIntent().getExtras().get(Extras.paymentId);

            // Terminal receipts use their own request; every other type goes to receipt4print,
            // whose last flag is true only for the API3 entry point.
            switch (receiptType)
            {
                case terminal:
                    response = new ReportService(getActivity()).getTerminalReceipt(paymentId.toString(), settings.getDeviceId(), HashStore.getHash(getActivity()));
                    break;
                default:
                    response = new ReportService(getActivity()).receipt4print(paymentId.toString(), settings.getDeviceId(), HashStore.getHash(getActivity()), receiptType, (def.entryPoint == EntryPoint.API3));
                    break;
            }
        }

		return response;
	}

	@Override
	public void errorResult(final ResponseBase response) {

		// A response without a result is reported as unknown_error, so neither the dialog text nor
		// the code returned to the caller can be null.
		final APIResult result = response.result != null ? response.result : APIResult.unknown_error;
		Alert.show(getString(R.string.error), result.getText(getActivity()), getString(R.string.ok), new Handler() {
			public void handleMessage(Message msg) {
				// API3 callers get the error code itself as the activity result, together with the
				// unchanged intent.
				if (def.entryPoint == EntryPoint.API3) {

					Logger.log("APIv3 - can not get OFD receipt");
					setResult(result.code, getIntent());
					getActivity().finish();
				} else if (getIntent().hasExtra("packageName")) {
					// это телефон вызывает из другого приложения
					// нужно выдать ошибку получения чека и вернуть ok

					Receipt4Print r = new Receipt4Print();
					r.errorMessage = result.getText(getActivity());

					getIntent().putExtra("receipt4print", r);
					// The error travels in the receipt's errorMessage while the result code stays
					// success, so the calling app receives a receipt object either way.
					setResult(APIResult.success.code, getIntent());
					getActivity().finish();

				} else {
					goNextStep();
				}
			}
		}, getActivity());
	}

	@Override
	public void successResult(ResponseBase response) {

        Logger.log("GenerateReceiptActivity - successResult");

		if (response instanceof PrintResponse) {
            PrintResponse printResponse = (PrintResponse) response;

            // An empty print response, as after uploading stored fiscal data, triggers a second
            // execute() without parameters, which then requests the finished receipt.
            if (printResponse.isEmpty())
            {
                execute();
                return;
            }

            ParcelableObject parcelableObject = printResponse.getParcelableObject();

            if (parcelableObject != null) {
                // Only these two receipt types are stored; any other object is just logged.
                // Storing them in this intent lets them travel with setResult(..., getIntent())
                // below.
                if (parcelableObject instanceof Receipt4Print)
                    getIntent().putExtra("receipt4print", parcelableObject);

                if (parcelableObject instanceof TerminalReceipt4Print)
                    getIntent().putExtra("terminalReceipt4print", parcelableObject);
                else
                    Logger.log("parcelableObject !Receipt4Print && !TerminalReceipt4Print - " + parcelableObject);

            }
		}

        Logger.log("check write receipt4Print " + getIntent().getParcelableExtra("receipt4print"));
        Logger.log("check write terminalReceipt4print " + getIntent().getParcelableExtra("terminalReceipt4print"));


        // API3 without fiscalization skips the print screen; API2 with local fiscalization returns
        // success to the caller with the receipt extras attached; all other cases open the print
        // screen.
        if (def.entryPoint == EntryPoint.API3) {
            // APIv3
            if (def.fiscalization == DoOption.DoNot) {
                goNextStep();
            } else {
                ViewLocator.goToPrintReport(getActivity());
            }
        } else {
            if (def.entryPoint == EntryPoint.API2 && getIntent().getBooleanExtra(Extras.isLocalFiscalization, false))
            {
                setResult(APIResult.success.code, getIntent());
                getActivity().finish();
            }
            else
                ViewLocator.goToPrintReport(getActivity());
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// printed (or given up): this step is done, the result goes back to whoever asked for the receipt (or home, if asked)
		ViewLocator.finActivity(this, data, resultCode);
	}

	private void goNextStep() {
		Logger.log("gonna send receipt");

		// Always requests a card receipt and passes on the startReceipt flag from this activity's
		// intent, which is false when absent.
		ViewLocator.goToPrintOrSendReceipt(this, false, false, ReceiptType.card, null, getActivity().getIntent().getBooleanExtra("startReceipt", false));
	}
}
