/*
 * Prints a sale receipt from data that earlier steps put in the intent, or an emergency receipt
 * built locally. print chooses the source. With no cash register mode and no payment id, the
 * emergency receipt is built from settings and intent extras. Otherwise a Receipt4Print under
 * "receipt4print" is printed, and failing that a TerminalReceipt4Print under
 * "terminalReceipt4print". Each path marks the state as printing and hands plain strings and
 * bitmaps to printReceipt or printTerminalReceipt from APrintActivity. nextStep moves on through
 * ViewLocator, and the back key is consumed.
 */
package ru.drarelor.merchant.view.pages.print;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;

import java.util.Date;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.ViewLocator;
import ru.drarelor.merchant.business.domain.ParcelableObject;
import ru.drarelor.merchant.business.domain.print.Receipt4Print;
import ru.drarelor.merchant.business.domain.print.ReceiptType;
import ru.drarelor.merchant.business.domain.print.TerminalReceipt4Print;
import ru.drarelor.merchant.common.Extras;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.common.utils.SystemTools;
import ru.drarelor.merchant.utils.qrcode.QrCodeGenerator;

public class PrintReceiptActivity extends APrintActivity {

	@Override
	protected String getTopBarTitle() {
		return getString(R.string.receipt);
	}

    @Override
    protected boolean isReceiptLocal()
    {
        // Local only when the app is not built for cash register use and no payment id was passed
        // to this screen.
        return !getResources().getBoolean(R.bool.use_4_cash_register) && !getIntent().hasExtra(Extras.paymentId);
    }

    @Override
	protected void print() {

		// Prevents a second print once printFinished is set.
		if (printFinished)
			return;
        if (isReceiptLocal())
        {
            printEmergencyReceipt();
            return;
        }
		ParcelableObject parcelableObject = getIntent().getParcelableExtra("receipt4print");

		// The stored receipt is skipped when the receipt type is terminal, so terminal flows fall
		// through to the terminal receipt; if neither object is present, only a log line is
		// written.
		if (parcelableObject != null && (parcelableObject instanceof Receipt4Print) && !ReceiptType.terminal.equals(getReceiptType())) {
            // Cash register builds use print2, which leaves the card type null; otherwise print
            // fills it from the receipt.
            if (getResources().getBoolean(R.bool.use_4_cash_register))
                print2((Receipt4Print) parcelableObject);
            else
                print((Receipt4Print) parcelableObject);
		} else {
			ParcelableObject terminalObject = getIntent().getParcelableExtra("terminalReceipt4print");
			if (terminalObject != null && (terminalObject instanceof TerminalReceipt4Print)) {
				printTerminalReceipt((TerminalReceipt4Print) terminalObject);
			} else {
				Logger.log("PrintReceiptActivity receipt4Print is unknown " + parcelableObject);
			}
		}
	}

	private void print(Receipt4Print delivery4print) {
		Logger.log("APrintActivity - print");

		setCurrentState(State.printing);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the logo at its stored pixel size instead of scaling it to screen
		// density.
		options.inScaled = false;

		// The logo is looked up by name; getIdentifier returns 0 when the drawable is absent, and
		// then no header logo is printed.
		int logo_id = getResources().getIdentifier("logo_header", "drawable", getPackageName());
		Bitmap logoBitmap = null;
		if (logo_id > 0) {
			logoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), logo_id, options);
		}
		Logger.log(logoBitmap == null ? "logo is null" : "logo size " + logoBitmap.getHeight() + "x" + logoBitmap.getWidth());

		Bitmap qrCode = null;

        String company, companyAddress, phone, inn, kkmId, dateTime, cardType;

        company = delivery4print.company;
        companyAddress = delivery4print.companyAddress;
        phone = delivery4print.phone;
        kkmId = delivery4print.offlineNum;
        cardType = "" + delivery4print.cardType;
        inn = delivery4print.inn;
        // The receipt's dateTime must be non-null here, or getTime throws.
        dateTime = SystemTools.formatDate4(delivery4print.dateTime.getTime());

        String desc =  getIntent().getStringExtra(Extras.desc);
		Double amount = getIntent().getDoubleExtra("amount", 0);
        double sumVat;
        int vat;

        // The first item, when present, overrides the amount and description taken from the
        // extras; further items are not printed.
        if (delivery4print.items != null && delivery4print.items.size() > 0 ) {
            amount = delivery4print.items.get(0).amount;
            desc =  delivery4print.items.get(0).desc;
        }

        sumVat = delivery4print.vatSum;
        vat = delivery4print.vatRate;

        qrCode = QrCodeGenerator.getQrCode(delivery4print.URLQRcode);

		Bitmap receiptLogoBitmap = null;
		if (getIntent().hasExtra(Extras.receipt)) {
			receiptLogoBitmap = getIntent().getParcelableExtra(Extras.receipt);
		}

		// Deposit defaults to -1, so change is computed only for a positive deposit; e.g. deposit
		// 500 and amount 320 give change 180.
		Double deposit = getIntent().getDoubleExtra(Extras.deposit, -1);
		Double clientChange = null;
		if (deposit > 0)
			clientChange = deposit - amount;

		// The fiscal footer lines come from the receipt itself, unlike the emergency receipt,
		// which builds its own.
		String[] textOFD = delivery4print.getOFDPrintText();

		printReceipt(
                logoBitmap,
                receiptLogoBitmap,
                getString(R.string.print_receipt_title),
                company,
                companyAddress,
                phone,
                inn,
                kkmId,
                cardType,
                SystemTools.doubleFormat(amount),
                SystemTools.doubleFormat(sumVat),
                vat,
                deposit > 0 ? SystemTools.doubleFormat(deposit) : null,
                clientChange != null ? SystemTools.doubleFormat(clientChange) : null,
                desc,
                dateTime,
                textOFD,
                qrCode);
	}

    private void print2(Receipt4Print delivery4print) {
        Logger.log("APrintActivity - print2");

        setCurrentState(State.printing);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;

        int logo_id = getResources().getIdentifier("logo_header", "drawable", getPackageName());
        Bitmap logoBitmap = null;
        if (logo_id > 0) {
            logoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), logo_id, options);
        }
        Logger.log(logoBitmap == null ? "logo is null" : "logo size " + logoBitmap.getHeight() + "x" + logoBitmap.getWidth());

        Bitmap qrCode = null;

        String company, companyAddress, phone, inn, kkmId, dateTime, cardType;
        company = delivery4print.company;
        companyAddress = delivery4print.companyAddress;
        phone = delivery4print.phone;
        kkmId = delivery4print.offlineNum;
        // In cash register mode the card type stays null.
        cardType = null;
        dateTime = SystemTools.formatDate4(delivery4print.dateTime.getTime());

        Double amount = getIntent().getDoubleExtra("amount", 0);
        String desc =  getIntent().getStringExtra(Extras.desc);
        double sumVat;
        int vat;

        if (delivery4print.items != null && delivery4print.items.size() > 0 ) {
            amount = delivery4print.items.get(0).amount;
            desc =  delivery4print.items.get(0).desc;
        }

        sumVat = delivery4print.vatSum;
        vat = delivery4print.vatRate;


        Double deposit = getIntent().getDoubleExtra(Extras.deposit, -1);
        Double clientChange = null;
        if (deposit > 0)
            clientChange = deposit - amount;


        // The QR code is built from the receipt's own URL.
        qrCode = QrCodeGenerator.getQrCode(delivery4print.URLQRcode);

        inn = delivery4print.inn;

        Bitmap receiptLogoBitmap = null;

        if (getIntent().hasExtra(Extras.receipt)) {
            receiptLogoBitmap = getIntent().getParcelableExtra(Extras.receipt);
        }



        String[] textOFD = delivery4print.getOFDPrintText();

        printReceipt(logoBitmap, receiptLogoBitmap, getString(R.string.print_receipt_title), company, companyAddress, phone, inn, kkmId, cardType, SystemTools.doubleFormat(amount),
                SystemTools.doubleFormat(sumVat), vat, deposit > 0 ? SystemTools.doubleFormat(deposit) : null, clientChange != null ? SystemTools.doubleFormat(clientChange) : null, desc, dateTime, textOFD,
                qrCode);
    }

	private void printEmergencyReceipt() {
		Logger.log("APrintActivity - printEmergencyReceipt");

		setCurrentState(State.printing);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;

		int logo_id = getResources().getIdentifier("logo_header", "drawable", getPackageName());
		Bitmap logoBitmap = null;
		if (logo_id > 0) {
			logoBitmap = BitmapFactory.decodeResource(getActivity().getResources(), logo_id, options);
		}
		Logger.log(logoBitmap == null ? "logo is null" : "logo size " + logoBitmap.getHeight() + "x" + logoBitmap.getWidth());

		Bitmap receiptLogoBitmap = null;

		if (getIntent().hasExtra(Extras.receipt)) {
			receiptLogoBitmap = getIntent().getParcelableExtra(Extras.receipt);
		}

		// Seller details come from local settings, because no server receipt exists on this path.
		String company = settings.getCompany();
		String companyAddress = settings.getCompanyAddress();
		String phone = settings.getPhone();
		String kkmId = settings.getOfdKkmId();
		String cardType = "foo";
		String dateTime = SystemTools.formatDate4(new Date().getTime());

		Double amount = getIntent().getDoubleExtra("amount", 0);
		String desc = getIntent().getStringExtra(Extras.desc);
		int vat = getIntent().getIntExtra("vat", 0);
		// VAT is taken out of a VAT-inclusive amount: 120 at rate 20 gives 120 * 20 / 120 = 20.
		// amount is a Double, so the division is not truncated.
		double sumVat = amount * vat / (100 + vat);
		String offlineNum = getIntent().getStringExtra(Extras.offlineNumber);

		Double deposit = getIntent().getDoubleExtra(Extras.deposit, -1);
		Double clientChange = null;
		if (deposit > 0)
			clientChange = deposit - amount;

		String inn = settings.getINN();
		// Six fixed footer lines take the place of the server's fiscal text; the last one builds a
		// link from the site string resource.
		String[] textOFD = new String[6];
		textOFD[0] = "Аварийный кассовый чек";
		textOFD[1] = "ОФД - ФГУП ГНИВЦ ФНС России";
		textOFD[2] = "Чек #" + offlineNum;
		textOFD[3] = "Код ККТ: " + kkmId;
		textOFD[4] = "Время: " + dateTime;
		textOFD[5] = "Для проверки чека зайдите на сайт: https://" + getString(R.string.site);
		// offlineNum from the intent goes into the slot that print fills with kkmId, while kkmId
		// from settings appears only in the footer; the QR code is null.
		printReceipt(logoBitmap, receiptLogoBitmap, getString(R.string.print_emergency_receipt_title), company, companyAddress, phone, inn, offlineNum, cardType,
				SystemTools.doubleFormat(amount), SystemTools.doubleFormat(sumVat), vat, deposit > 0 ? SystemTools.doubleFormat(deposit) : null,
				clientChange != null ? SystemTools.doubleFormat(clientChange) : null, desc, dateTime, textOFD, null);
	}

	private void printTerminalReceipt(TerminalReceipt4Print r) {
		// Passes each terminal receipt field, in this fixed order, to the inherited
		// printTerminalReceipt.
		printTerminalReceipt(r.outlet, r.amount, r.fee, r.cardApplicationName, r.maskedCardNumber, r.cardApplicationId, r.id, r.rrn, r.authCode,
				r.merchantId, r.terminalId, r.dateTime, r.description, r.company, r.companyInn, r.organization, r.organizationInn, r.phone);

	}

	@Override
	public void nextStep() {
		// The next screen depends on whether terminal receipts may be printed, on whether this is
		// a refund, and on the current receipt type.
		ViewLocator.goToNextInPrint(getActivity(), settings.canPrintTerminalReceipt(), isRefund(), getReceiptType());
	}

	@Override
	protected Activity getActivity() {
		return this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and does nothing on this screen; other keys behave as usual.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
