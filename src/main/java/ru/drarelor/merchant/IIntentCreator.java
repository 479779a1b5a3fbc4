/*
 * Lists the Class objects the app uses for its screens and services, so an implementation chooses
 * which class each step opens. A few methods take a Context, and getStatisticAdapter returns a
 * list adapter rather than a class.
 */
package ru.drarelor.merchant;

import android.content.Context;
import android.widget.ArrayAdapter;

public interface IIntentCreator {
	/**
	 * IntentCreatorBase has methods with the same signatures as getPinActivity and
	 * getCardReaderService, though it does not declare this interface.
	 */
	public Class getCardReaderService(Context ctx);

	public Class getPinActivity(Context ctx);

	public Class getConfigReaderService();

	public ArrayAdapter getStatisticAdapter(Context ctx);

	public Class getMakePayment(Context ctx);
	public Class getMainMenu();
	public Class getPaymentTypeMenu();
	public Class getSignatureActivity();
	public Class getMakePaymentNext();
	public Class getCardReader();
	public Class getPayments();
	public Class getActivation();
	public Class getActivationNext();
	public Class getPrint(Context ctx);
	public Class getPaymentInfo();
	public Class getPrintXReport(Context ctx);
	public Class getPaymentByCash();
	public Class getCatalog();
	public Class getCatalogItem();
	public Class getSetupDpp250Activity();
	public Class getCloseSessionDPPActivity();
	public Class getCalendar();
	public Class getSetupPrintActivity();
	public Class getAuth();
	public Class getCloseSessionFPActivity();
	public Class getConfirmCard();
	public Class getReceipt();
	public Class getReceiptBefore();
    public Class getQRCodeScanActivity();
}
