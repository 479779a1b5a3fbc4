/*
 * Maps each app screen to the class that implements it, so shared code can open screens without
 * naming them. Most getters return a fixed class. getPrint and getPrintXReport choose between the
 * print and print2 screens by the OFD registration status, which is read from Settings on each
 * call. getCatalogItem returns null, and some getters share one class.
 */
package ru.drarelor.merchant;

import android.content.Context;
import android.widget.ArrayAdapter;

import ru.drarelor.merchant.stub.qr.QrScanActivity;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.utils.bg.ofd.OFDStatus;
import ru.drarelor.merchant.view.MainMenuActivity;
import ru.drarelor.merchant.view.PaymentsMenuActivity;
import ru.drarelor.merchant.view.pages.bill.PayActivity;
import ru.drarelor.merchant.view.pages.bill.PayQRActivity;
import ru.drarelor.merchant.view.pages.bill.PayQRNextActivity;
import ru.drarelor.merchant.view.pages.bill.auth.AuthActivity;
import ru.drarelor.merchant.view.pages.bill.receipt.ReceiptActivity;
import ru.drarelor.merchant.view.pages.bill.sign.SignatureActivity;
import ru.drarelor.merchant.view.pages.catalog.CatalogActivity;
import ru.drarelor.merchant.view.pages.print.CloseShiftActivity;
import ru.drarelor.merchant.view.pages.print.PrintReceiptActivity;
import ru.drarelor.merchant.view.pages.print.PrintSetupActivity;
import ru.drarelor.merchant.view.pages.print2.CloseSessionActivity;
import ru.drarelor.merchant.view.pages.print2.EcommercePrintActivity;
import ru.drarelor.merchant.view.pages.print2.SetupBluetoothDeviceActivity;
import ru.drarelor.merchant.view.pages.reader.CardReaderActivity;
import ru.drarelor.merchant.view.pages.reader.ConfirmCardActivity;
import ru.drarelor.merchant.view.pages.secure.ActivationActivity;
import ru.drarelor.merchant.view.pages.statistic.PayInfoActivity;
import ru.drarelor.merchant.view.pages.statistic.PaymentsFragmentStack;
import ru.drarelor.merchant.view.pages.statistic.StatisticAdapter;
import ru.drarelor.merchant.view.pages.statistic.calendar.CalendarActivity;
import ru.tormevik.lib.ConfigReaderService;

public class IntentCreator extends IntentCreatorBase implements IIntentCreator {

	/**
	 * Reads the stored status on every call, so a change in registration applies to the next
	 * screen chosen.
	 */
	private boolean isOfdRegistered(Context ctx) {
		return new Settings(ctx).getOFDRegStatus() == OFDStatus.REGISTERED;
	}

	@Override
	public Class getConfigReaderService() {
		return ConfigReaderService.class;
	}

	@Override
	public ArrayAdapter getStatisticAdapter(Context ctx) {
		return new StatisticAdapter(ctx);
	}

	@Override
	public Class getMakePayment(Context ctx) {
		// Ignores its context and always returns the QR payment screen.
		return PayQRActivity.class;
	}

	@Override
	public Class getMainMenu() {
		return MainMenuActivity.class;
	}

	@Override
	public Class getPaymentTypeMenu() {
		return PaymentsMenuActivity.class;
	}

	@Override
	public Class getSignatureActivity() {
		return SignatureActivity.class;
	}

	@Override
	public Class getMakePaymentNext() {
		return PayQRNextActivity.class;
	}

	@Override
	public Class getCardReader() {
		return CardReaderActivity.class;
	}

	@Override
	public Class getPayments() {
		return PaymentsFragmentStack.class;
	}

	@Override
	public Class getActivation() {
		return ActivationActivity.class;
	}

	@Override
	public Class getActivationNext() {
		// Returns the same class as getActivation.
		return ActivationActivity.class;
	}

	@Override
	public Class getPrint(Context ctx) {
		// REGISTERED picks PrintReceiptActivity; any other status picks EcommercePrintActivity.
		return isOfdRegistered(ctx) ? PrintReceiptActivity.class : EcommercePrintActivity.class;
	}

	@Override
	public Class getPaymentInfo() {
		return PayInfoActivity.class;
	}

	@Override
	public Class getPrintXReport(Context ctx) {
		// Makes the same choice as getPrint. Both classes have the simple name
		// PrintXReportActivity, so their package names are written out.
		return isOfdRegistered(ctx) ? ru.drarelor.merchant.view.pages.print.PrintXReportActivity.class
				: ru.drarelor.merchant.view.pages.print2.PrintXReportActivity.class;
	}

	@Override
	public Class getPaymentByCash() {
		return PayActivity.class;
	}

	@Override
	public Class getCatalog() {
		return CatalogActivity.class;
	}

	@Override
	public Class getCatalogItem() {
		// Returns null, so any caller that opens this screen has to handle that case.
		return null;
	}

	@Override
	public Class getSetupDpp250Activity() {
		return PrintSetupActivity.class;
	}

	@Override
	public Class getCloseSessionDPPActivity() {
		return CloseShiftActivity.class;
	}

	@Override
	public Class getCalendar() {
		return CalendarActivity.class;
	}

	@Override
	public Class getSetupPrintActivity() {
		return SetupBluetoothDeviceActivity.class;
	}

	@Override
	public Class getAuth() {
		return AuthActivity.class;
	}

	@Override
	public Class getCloseSessionFPActivity() {
		return CloseSessionActivity.class;
	}

	@Override
	public Class getConfirmCard() {
		return ConfirmCardActivity.class;
	}

	@Override
	public Class getReceipt() {
		return ReceiptActivity.class;
	}

	@Override
	public Class getReceiptBefore() {
		// Returns the same ReceiptActivity as getReceipt.
		return ReceiptActivity.class;
	}

	@Override
	public Class getQRCodeScanActivity() {
		return QrScanActivity.class;
	}
}
