/*
 * Tests card payments started by another app's call, through both API versions, and QR-code
 * payments started from the main menu. Each test activates the app, drives screens with run
 * commands, and then checks the screen text and the last ServerState operation. The QR path
 * depends on settings. With cash payments enabled, scanning leads to a screen offering card or
 * cash. Without them, scanning goes straight to the card reader.
 */
package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.drarelor.merchant.stub.phone.Phone;
import ru.drarelor.merchant.stub.server.ServerState;

/** Card payments called by another app, and QR payments from the main menu, through the phone stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallPaymentJobsTest extends JobTest {

    /**
     * These are the extras shared by API3 calls. The trailing space lets the test append more.
     */
    private static final String API3 = "PackageName=shop SecureCode=" + PIN + " Response=SHORT ";
    /**
     * The QR text gives the order code, table, a comma-decimal amount and the VAT. The tests
     * expect the whole text back, unchanged, as the payment description.
     */
    private static final String QR = "Code: 77\nTableNumber: 5\nAmount: 150,50\nVAT: 20";
    /**
     * These are the detail rows in the order the screens list them. The amount is shown with two
     * spaces before "руб.".
     */
    private static final String TABLE = "- TextView \"Номер заказа\"\n- TextView \"77\"\n- TextView \"Номер стола\"\n- TextView \"5\"\n"
            + "- TextView \"Сумма\"\n- TextView \"150,50  руб.\"\n- TextView \"НДС\"\n- TextView \"20 %\"\n";

    /**
     * "\n" is prepended so the first line can match. Each expected line must appear whole,
     * followed by a newline.
     */
    private static void assertHas(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out, ("\n" + out).contains("\n" + line + "\n"));
        }
    }

    /** A chip card paid with its PIN on the reader screen, through the signature screen to the receipt (no printer). */
    private String chipToReceipt() {
        // A chip card is inserted on the plugged-in reader, and the app waits for the signature
        // screen. Its last four digits, 1111, are checked by callers.
        run("plug", "chip 4111111111111111");
        await("pages.bill.sign.SignatureActivity");
        // Continue and OK leave the signature for the print screen. Cancel then skips printing and
        // opens the receipt screen, where a buyer contact can be given.
        assertOn("pages.print.PrintReceiptActivity", run("tap Продолжить", "tap OK"));
        String s = run("tap Отмена");
        assertOn("pages.bill.receipt.ReceiptActivity", s);
        return s;
    }

    @Test
    public void api3CardPayment() throws Exception {
        activateAndSetPin();
        // The test expects ValueAddedTaxRate 200 to be recorded as a VAT of 20.
        String s = run("call ru.drarelor.PAYMENT " + API3 + "Amount=250 Description=\"Атлас мира\" ValueAddedTaxRate:int=200");
        assertOn("pages.reader.CardReaderActivity", s);
        assertTrue(s, s.contains("- TextView \"Атлас мира\"\n- TextView \"Сумма\"\n- TextView \"250,00  руб.\"\n"));
        chipToReceipt();
        // An email typed and sent with button1 is stored among the contacts with an "EMAIL:"
        // prefix.
        s = run("type edtEmail buyer@example.ru", "tap button1");
        ServerState.Op op = lastOp();
        // "activity -" shows the app closed after answering the caller.
        assertHas(s, "result -1", "RRNCode=" + op.rrn, "AuthorizationCode=" + op.authCode, "activity -");
        assertTrue(s, s.contains("CardNumber=") && s.contains("1111") && s.contains("Slip="));
        assertEquals(ServerState.APPROVED, op.status);
        assertEquals(250, op.amount, 0.001);
        assertEquals("Атлас мира", op.description);
        assertEquals(Integer.valueOf(20), op.vat);
        assertEquals(Arrays.asList("EMAIL:buyer@example.ru"), op.contacts);
    }

    @Test
    public void api1CardPaymentAfterPin() throws Exception {
        activateAndSetPin();
        // A v1 call without Pin opens the PIN screen first. Entering the PIN then goes on to the
        // reader.
        String s = run("call ru.drarelor.CALL_FOR_PAYMENT packageName=shop amount=120 desc=Чай");
        assertOn("pages.secure.PinActivity", s);
        s = run("type pinInput " + PIN);
        assertOn("pages.reader.CardReaderActivity", s);
        assertTrue(s, s.contains("- TextView \"Чай\"\n- TextView \"Сумма\"\n- TextView \"120,00  руб.\"\n"));
        chipToReceipt();
        // button2 leaves the receipt screen without a contact. The v1 API reports success as
        // result 1 with a payment extra.
        s = run("tap button2");
        assertHas(s, "result 1", "activity -");
        assertTrue(s, s.contains("\npayment="));
        ServerState.Op op = lastOp();
        assertEquals(ServerState.APPROVED, op.status);
        assertEquals(120, op.amount, 0.001);
        assertEquals("Чай", op.description);
    }

    @Test
    public void callRefusals() throws Exception {
        activateAndSetPin();
        // The operation count is taken first so the test can show at the end that none of the
        // refused calls created an operation.
        int ops = Phone.server().getState().ops.size();
        String api1 = "call ru.drarelor.CALL_FOR_PAYMENT packageName=shop Pin=" + PIN + " ";
        // In v1, a missing amount gives 15, a missing description gives 16, and a cash type or
        // paymentType 2 gives 21.
        assertHas(run(api1 + "desc=Чай"), "result 15");
        assertHas(run(api1 + "amount=120"), "result 16");
        assertHas(run(api1 + "amount=120 desc=Чай type=cash"), "result 21");
        assertHas(run(api1 + "amount=120 desc=Чай paymentType:int=2"), "result 21");
        // API3 uses the same codes as ErrorCode with result 0. A malformed Email gives 18.
        // CASH_PAYMENT gives 21 because cash payments are not enabled in this test.
        assertHas(run("call ru.drarelor.PAYMENT " + API3 + "Description=Книга"), "result 0", "ErrorCode=15");
        assertHas(run("call ru.drarelor.PAYMENT " + API3 + "Amount=250"), "result 0", "ErrorCode=16");
        assertHas(run("call ru.drarelor.PAYMENT " + API3 + "Amount=250 Description=Книга Email=buyer"), "result 0", "ErrorCode=18");
        assertHas(run("call ru.drarelor.CASH_PAYMENT " + API3 + "Amount=250 Description=Книга"), "result 0", "ErrorCode=21");

        // the cashier leaves the reader screen: the caller hears of it
        assertOn("pages.reader.CardReaderActivity", run("call ru.drarelor.PAYMENT " + API3 + "Amount=250 Description=Книга"));
        // Going back from the reader answers the caller with ErrorCode 23 and closes the app.
        assertHas(run("back"), "result 0", "ErrorCode=23", "activity -");
        assertEquals(ops, Phone.server().getState().ops.size());
    }

    @Test
    public void qrPaymentByCard() throws Exception {
        activateAndSetPin();
        // With cash payments enabled, btnPay opens the QR pay screen instead of the reader.
        run("tap btnSettings", "tap Оплата наличными", "back");
        String s = run("tap btnPay");
        assertOn("pages.bill.PayQRActivity", s);
        assertTrue(s, s.contains("btnBarcode Button \"Сканировать QR-код\""));
        s = run("tap btnBarcode", "type qrText " + QR, "tap OK");
        assertOn("pages.bill.PayQRNextActivity", s);
        assertTrue(s, s.contains(TABLE) && s.contains("btnCard Button \"Картой\"\nbtnCash Button \"Наличными\""));
        s = run("tap btnCard");
        assertOn("pages.reader.CardReaderActivity", s);
        assertTrue(s, s.contains(TABLE));
        // A swiped VISA card passes through a confirmation screen that a chip card does not.
        run("plug", "swipe " + VISA);
        await("pages.reader.ConfirmCardActivity");
        assertOn("pages.bill.sign.SignatureActivity", run("tap btnConfirm"));
        ServerState.Op op = lastOp();
        // The operation waits in SIGN status until the signature is given.
        assertEquals(ServerState.SIGN, op.status);
        assertEquals(150.50, op.amount, 0.001);
        assertEquals(QR, op.description);
        assertEquals(Integer.valueOf(20), op.vat);
    }

    @Test
    public void qrVatWithDecimals() throws Exception {
        activateAndSetPin();
        run("tap btnSettings", "tap Оплата наличными", "back");
        // The amount 99 has no decimals, and VAT "20.0" is accepted and stored as the whole number
        // 20.
        String s = run("tap btnPay", "tap btnBarcode", "type qrText Code: 78\nAmount: 99\nVAT: 20.0", "tap OK");
        assertOn("pages.bill.PayQRNextActivity", s);
        run("tap btnCard", "plug", "chip 4111111111111111");
        await("pages.bill.sign.SignatureActivity");
        assertEquals(99, lastOp().amount, 0.001);
        assertEquals(Integer.valueOf(20), lastOp().vat);
    }

    @Test
    public void qrAmountNotANumberReadsAsNone() throws Exception {
        activateAndSetPin();
        String qr = "type qrText Code: 79\nTableNumber: 5\nAmount: сто";
        String s = run("tap btnPay", "tap btnBarcode", qr, "tap OK"); // no cash: straight to the reader
        assertOn("pages.reader.CardReaderActivity", s);
        // The non-numeric amount "сто" is shown as 0,00.
        assertTrue(s, s.contains("\"Сумма\"\n- TextView \"0,00  руб.\""));
        // The test goes back to the main menu and enables cash payments, so that the same QR now
        // leads to the card-or-cash choice.
        run("back", "back", "tap btnSettings", "tap Оплата наличными", "back");
        s = run("tap btnPay", "tap btnBarcode", qr, "tap OK");
        assertOn("pages.bill.PayQRNextActivity", s);
        assertTrue(s, s.contains("btnCard Button \"Картой\""));
    }

    @Test
    public void qrPaymentByCash() throws Exception {
        activateAndSetPin();
        run("tap btnSettings", "tap Оплата наличными", "back");
        run("tap btnPay", "tap btnBarcode", "type qrText " + QR, "tap OK");
        String s = run("tap btnCash", "tap Наличными");
        assertOn("pages.bill.PayActivity", s);
        // The sum comes from the QR and is shown disabled, so the cashier cannot change it.
        assertTrue(s, s.contains("sumView NumberDecimalInput \"150,50\" disabled"));
        s = run("type vatView 20", "type depositAmount 200", "tap btnContinue");
        assertOn("pages.print.PrintReceiptActivity", s);
        ServerState.Op op = lastOp();
        assertEquals("cash", op.kind);
        assertEquals(150.50, op.amount, 0.001);
        // The change is the deposit minus the amount: 200 − 150.50 = 49.50.
        assertEquals(49.50, op.change, 0.001);
        assertEquals(QR, op.description);
    }

    @Test
    public void qrWithoutCashGoesToReader() throws Exception {
        activateAndSetPin();
        // With cash payments never enabled, the QR skips the choice and opens the reader with the
        // order rows.
        String s = run("tap btnPay", "tap btnBarcode", "type qrText " + QR, "tap OK");
        assertOn("pages.reader.CardReaderActivity", s);
        assertTrue(s, s.contains(TABLE));
    }
}
