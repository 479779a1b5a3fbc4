/*
 * Exercises the app's intent API through the inherited run helper. Each test activates the app
 * with a PIN, sends "call" commands whose extras are key=value pairs, and then checks the result
 * code and returned extras in the output text. It also checks the operations that ServerState
 * recorded, found through lastOp. Payments made by early calls supply the ids that later refund,
 * void, view and receipt calls refer to.
 */
package ru.drarelor.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.drarelor.merchant.stub.server.ServerState;

/** The intent API, called by another app through the phone's {@code call}. */
@RunWith(RobolectricTestRunner.class)
public class ApiJobsTest extends JobTest {

    /**
     * These are the extras shared by API3 calls. The trailing space lets further extras be
     * appended directly.
     */
    private static final String API3 = "PackageName=shop SecureCode=" + PIN + " Response=SHORT ";

    /**
     * The leading "\n" lets the first output line match. Each expected line must stand as a whole
     * line, so "result -1" does not match "result -10".
     */
    private static void assertHas(String out, String... lines) {
        for (String line : lines) {
            assertTrue(out, ("\n" + out).contains("\n" + line + "\n"));
        }
    }

    @Test
    public void cashPaymentReturnSettlementReceipt() throws Exception {
        activateAndSetPin();
        // Cash payments are enabled and a DPP-250 printer is connected first. Without this, the
        // cash call could not run and the later paper reads would have no printer output.
        run("tap btnSettings", "tap Оплата наличными", "tap Подключить принтер DPP-250", "tap DPP-250", "tap btnOk");

        String s = run("call ru.drarelor.CASH_PAYMENT " + API3 + "Amount=150.50 Description=Кофе",
                "type vatView 20", "type depositAmount 100", "tap btnContinue", "screen");
        assertOn("pages.bill.PayQRActivity", s);
        assertTrue(s, s.contains("error=\"Полученная сумма не может быть меньше суммы платежа\""));
        s = run("type depositAmount 200", "tap btnContinue", "wait 3000");
        ServerState.Op paid = lastOp();
        // API3 reports success as result -1 and returns the new operation's Id.
        assertHas(s, "result -1", "Id=" + paid.id);
        assertEquals("cash", paid.kind);
        assertEquals(150.50, paid.amount, 0.001);

        s = run("call ru.drarelor.RETURN_CASH_PAYMENT " + API3 + "Payment:int=" + paid.id + " Amount=200 Reason=Брак");
        // A refund of 200 exceeds the 150.50 paid, so it is refused with ErrorCode 45 and result
        // 0.
        assertHas(s, "result 0", "ErrorCode=45");
        s = run("call ru.drarelor.RETURN_CASH_PAYMENT " + API3 + "Payment:int=" + paid.id + " Amount=40 Reason=Брак FiscalizationFlag:int=1");
        ServerState.Op refund = lastOp();
        assertHas(s, "result -1", "Id=" + refund.id);
        assertEquals("cashrefund", refund.kind);
        // The refund operation is linked back to the original payment's id.
        assertEquals(paid.id, (int) refund.paymentId);
        // no kopeck is lost: 8.95 is charged as 8,95 and the cash total is 150,50 + 8,95
        run("call ru.drarelor.CASH_PAYMENT " + API3 + "Amount=8.95 Description=Чай", "type vatView 20", "type depositAmount 10", "tap btnContinue", "wait 3000");

        s = run("call ru.drarelor.SETTLEMENT " + API3);
        assertHas(s, "result -1");
        assertTrue(s, s.contains("Тип операции: оплата наличными\n") && s.contains("Документ: Кофе, Cумма: 150,50\n")
                && s.contains("Тип операции: возврат наличными\n") && s.contains("Итого: 40,00\n"));
        // The settlement's cash total counts both payments and leaves out the refund.
        assertTrue(s, s.contains("Итого: 159,45\n"));

        // Paper is read once before the receipt request, so that the read after it can be checked
        // for the reprinted receipt.
        phone.exec("paper");
        // The v1 API uses packageName and Pin extras and reports success as result 1, not -1.
        s = run("call ru.drarelor.CALL_GET_RECEIPT packageName=shop Pin=" + PIN + " paymentId=" + paid.id + " type=cash", "wait 3000");
        assertHas(s, "result 1");
        assertTrue(s, s.contains("payment=Payment{paymentId=" + paid.id + ", paymentType=cash,"));
        s = phone.exec("paper");
        assertTrue(s, s.contains("Кофе") && s.contains("ИТОГ 150,50 руб."));
    }

    @Test
    public void cardPaymentViewReturnCancel() throws Exception {
        activateAndSetPin();
        ServerState.Op paid = cardPayment("300", "Книга");
        // A second payment is made because the first one gets a refund, and a refunded payment can
        // no longer be voided.
        ServerState.Op other = cardPayment("200", "Журнал");

        String s = run("call ru.drarelor.VIEW_PAYMENT " + API3 + "Payment:int=" + paid.id);
        assertHas(s, "result -1", "RRNCode=" + paid.rrn, "AuthorizationCode=" + paid.authCode);
        // Only the last four digits, 1111, are checked, since the card number may come back
        // masked.
        assertTrue(s, s.contains("CardNumber=") && s.contains("1111"));

        // 500 is more than the 300 paid, so the refund is refused with ErrorCode 45.
        s = run("call ru.drarelor.RETURN_PAYMENT " + API3 + "Payment:int=" + paid.id + " Amount=500 Reason=Брак");
        assertHas(s, "result 0", "ErrorCode=45");
        // Response=FULL is appended after API3's Response=SHORT, and the full answer is expected,
        // so the later value takes effect.
        s = run("call ru.drarelor.RETURN_PAYMENT " + API3 + "Payment:int=" + paid.id + " Amount=100.29 Reason=Брак FiscalizationFlag:int=1 Response=FULL");
        ServerState.Op refund = lastOp();
        assertHas(s, "result -1");
        assertEquals("refund", refund.kind);
        // the full answer in kopecks, none lost
        assertTrue(s, s.contains("result=APIReturnPaymentResult{Id=" + refund.id + ", PaymentInfo=ReturnDetailApi3{") && s.contains(" Amount=10029,"));
        assertEquals(100.29, refund.amount, 0.001);

        // a payment with a refund can no longer be voided
        s = run("call ru.drarelor.CANCEL_PAYMENT " + API3 + "Payment:int=" + paid.id);
        assertHas(s, "result 0", "ErrorCode=44");

        s = run("call ru.drarelor.CANCEL_PAYMENT " + API3 + "Payment:int=" + other.id + " FiscalizationFlag:int=1");
        assertHas(s, "result -1", "Id=" + other.id);
        // The untouched payment is voided and its ServerState status becomes VOIDED.
        assertEquals(ServerState.VOIDED, other.status);
    }

    @Test
    public void housekeepingAndWrongSecureCode() throws Exception {
        activateAndSetPin();
        // GET_VERSION succeeds without PackageName or SecureCode.
        assertHas(run("call ru.drarelor.GET_VERSION"), "result -1", "Version=1.0.0");
        String s = run("call ru.drarelor.GET_PARAMETERS");
        assertHas(s, "result -1");
        assertTrue(s, s.contains("TableParameters=<?xml") && s.contains("<parameter name=\"SecureCode\" type=\"String\"/>"));

        // The wrong code 0000 fails with ErrorCode 12 and its text.
        assertHas(run("call ru.drarelor.CLOSE PackageName=shop SecureCode=0000"), "result 0", "ErrorCode=12", "ErrorText=Неверный ПИН-код");
        // GET_LAST_ERROR reports the code of the previous failed call.
        assertHas(run("call ru.drarelor.GET_LAST_ERROR"), "result -1", "ErrorCode=12");

        assertHas(run("call ru.drarelor.CLOSE PackageName=shop SecureCode=" + PIN), "result -1");
        // A CLOSE with the correct code leaves no activity on screen.
        assertEquals("activity -\n", phone.exec("screen"));
    }

    @Test
    public void historyFromApiV1() throws Exception {
        activateAndSetPin();
        // The v1 API returns the error code 12 directly as its result.
        assertHas(run("call ru.drarelor.CALL_FOR_HISTORY packageName=shop Pin=0000"), "result 12");
        String s = run("call ru.drarelor.CALL_FOR_HISTORY packageName=shop Pin=" + PIN, "screen");
        // The output is cut at "activity " so that assertOn reads the screen dump rather than the
        // call's result lines.
        assertOn("PaymentsMenuActivity", s.substring(s.indexOf("activity ")));
        assertTrue(s, s.contains("- Button \"Одобренные\""));
        assertOn("pages.statistic.PaymentsFragmentStack", run("tap Одобренные", "screen"));
    }
}
