/*
 * Stand-in for the processing server behind @string/api_uri: its in-memory state (registered merchants,
 * activated devices, payments and refunds, shifts, registered readers, EMV sessions) and the answer models
 * computed from that state (history rows, details, receipts, reports).
 */
package ru.drarelor.merchant.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ServerState {

    /** PaymentStatus of a payment */
    public static final int AUTHORIZED = 0, APPROVED = 1, SIGN = 2, VOIDED = 3, DECLINED = 4, CANCELED = 5;
    static final String[] STATUS_TEXT = {"Авторизован", "Одобрен", "Ожидает подписи", "Отменён", "Отклонён",
            "Отменён: истекло время подписи"};

    public static class Device {
        public int id;
        public String hash;
        public String androidId;
        public String imei;
        public int shift = 1;
        public Date shiftStart;
        public final List<Shift> closed = new ArrayList<>();
        EmvSession emv;
    }

    public static class Shift {
        public int number;
        public Date start;
        public Date end;
    }

    static class EmvSession {
        double amount;
        String sequence;
        String pan;
        final List<String[]> apps = new ArrayList<>();
        String[] selected;
    }

    public static class Reader {
        public String reader;
        public String serial;
        public String aesMsKeyVersion;
        public String rsaKeyVersion;
        public String keyData;
    }

    /** A payment (card, cash) or a refund (refund, cashrefund, chargeback) */
    public static class Op {
        public int id;
        public String kind;
        public int device;
        public int shift;
        public double amount;
        public double change;
        public String description;
        public Date date;
        public int status = APPROVED;
        public String authCode;
        public String rrn;
        public String pan;
        public Integer paymentId;
        public String reason;
        public Integer vat;
        public String offlineNum;
        public String lat;
        public String lng;
        public boolean offline;
        public String emvApp;
        public String emvAid;
        public int transactionType;
        public Map<String, String> insurance;
        public int signLength;
        public final List<String> contacts = new ArrayList<>();
        public Map<String, Object> fiscal;
        /** the receipt of the payment's void, a document of its own */
        public Op voidReceipt;
    }

    public final Properties cfg;
    public final List<Map<String, String>> merchants = new ArrayList<>();
    public final Map<Integer, Device> devices = new LinkedHashMap<>();
    public final Map<Integer, Op> ops = new LinkedHashMap<>();
    public final Map<String, Reader> readers = new LinkedHashMap<>();
    private int nextDevice;
    private int nextOp = 1;

    public ServerState(Properties cfg) {
        this.cfg = cfg;
        nextDevice = num("device.first.id", 1001);
    }

    String get(String key, String def) {
        return cfg.getProperty(key, def);
    }

    int num(String key, int def) {
        return Integer.parseInt(get(key, String.valueOf(def)).trim());
    }

    double dec(String key, double def) {
        return Double.parseDouble(get(key, String.valueOf(def)).trim());
    }

    boolean flag(String key) {
        return Boolean.parseBoolean(get(key, "false").trim());
    }

    public int contractNumber() {
        return num("contract", 100200);
    }

    public int activationCode() {
        return num("activation.code", 4321);
    }

    String merchantId() {
        return get("merchant.id", "M" + contractNumber());
    }

    // devices, payments

    Device activate(String androidId, String imei) {
        Device device = null;
        for (Device d : devices.values()) {
            if (androidId != null && androidId.equals(d.androidId)) {
                device = d;
            }
        }
        if (device == null) {
            device = new Device();
            device.id = nextDevice++;
            device.androidId = androidId;
            devices.put(device.id, device);
        }
        device.imei = imei;
        device.hash = sha256(contractNumber() + ":" + device.id + ":" + androidId + ":" + System.nanoTime());
        return device;
    }

    Op newOp(String kind, Device device, double amount, String description) {
        Op op = new Op();
        op.id = nextOp++;
        op.kind = kind;
        op.device = device.id;
        op.shift = device.shift;
        op.amount = round(amount);
        op.description = description;
        op.date = new Date();
        if (device.shiftStart == null) {
            device.shiftStart = op.date;
        }
        Calendar c = Calendar.getInstance();
        op.rrn = String.format("%02d%03d%07d", c.get(Calendar.YEAR) % 100, c.get(Calendar.DAY_OF_YEAR), op.id);
        op.authCode = sha256(op.id + ":" + kind + ":" + amount + ":" + op.date.getTime()).substring(0, 6).toUpperCase();
        ops.put(op.id, op);
        return op;
    }

    /** The receipt of a void: its own number, time and fiscal sign; it is no operation of the history */
    Op voidReceipt(Op payment) {
        Op v = newOp("cash".equals(payment.kind) ? "cashrefund" : "refund", devices.get(payment.device), payment.amount, payment.description);
        ops.remove(v.id);
        v.paymentId = payment.id;
        v.pan = payment.pan;
        v.vat = payment.vat;
        v.fiscal = payment.fiscal;
        return v;
    }

    boolean isPayment(Op op) {
        return "card".equals(op.kind) || "cash".equals(op.kind);
    }

    List<Op> refundsOf(Op payment) {
        List<Op> list = new ArrayList<>();
        for (Op op : ops.values()) {
            if (!isPayment(op) && op.paymentId != null && op.paymentId == payment.id) {
                list.add(op);
            }
        }
        return list;
    }

    double remaining(Op payment) {
        double sum = payment.amount;
        for (Op r : refundsOf(payment)) {
            sum -= r.amount;
        }
        return round(sum);
    }

    boolean voidable(Op op) {
        Device d = devices.get(op.device);
        return isPayment(op) && (op.status == APPROVED || op.status == SIGN || op.status == AUTHORIZED)
                && d != null && op.shift == d.shift && refundsOf(op).isEmpty();
    }

    /** A card payment waiting for the signature, or authorised with no confirmation from the card (the reader failed) */
    boolean unsigned(Op op) {
        return op.status == SIGN || op.status == AUTHORIZED && "card".equals(op.kind);
    }

    /** Which history list shows the operation */
    String historyOf(Op op) {
        switch (op.kind) {
            case "card":
                return op.status == APPROVED || unsigned(op) ? "approved"
                        : op.status == VOIDED || op.status == CANCELED ? "voided"
                        : op.status == DECLINED ? "declined" : null;
            case "cash":
                return op.status == APPROVED ? "cashpayments" : op.status == VOIDED ? "voided" : null;
            case "refund":
                return "refunds";
            case "cashrefund":
                return "cashrefunds";
            default:
                return "chargebacks";
        }
    }

    /** Adds a chargeback on a card payment (the bank side of the processing, no app call makes one) */
    public synchronized Op chargeback(int paymentId, double amount, String reason) {
        Op payment = ops.get(paymentId);
        Op op = newOp("chargeback", devices.get(payment.device), amount, payment.description);
        op.paymentId = paymentId;
        op.pan = payment.pan;
        op.reason = reason;
        return op;
    }

    // models

    Map<String, Object> actions(Op op) {
        boolean payment = isPayment(op);
        boolean active = op.status == APPROVED;
        return m("Receipt", active, "Refund", payment && active && !voidable(op) && remaining(op) > 0,
                "Void", payment && voidable(op) && op.status != AUTHORIZED, "Sign", op.status == SIGN);
    }

    Map<String, Object> row(Op op) {
        return m("DateTimeU", unix(op.date), "Id", op.id, "MaskedCardNumber", mask(op.pan), "CardType", cardType(op.pan),
                "Alert", unsigned(op), "PaymentStatus", op.status, "Amount", op.amount, "Actions", actions(op),
                "Description", op.description, "TransactionType", op.transactionType);
    }

    Map<String, Object> detail(Op op) {
        Map<String, Object> d = row(op);
        Device device = devices.get(op.device);
        d.putAll(m("IMEI", device.imei, "AuthCode", op.authCode, "Fee", fee(op), "Payout", round(op.amount - fee(op)),
                "Slip", slip(op), "Reason", op.reason, "CustomerAddress", op.contacts.isEmpty() ? null : String.join(", ", op.contacts),
                "ReceiptText", receiptText(op), "Fiscalization", op.fiscal != null ? op.fiscal.get("type") : null,
                "Status", isPayment(op) ? STATUS_TEXT[op.status] : "Возврат"));
        if (op.insurance != null) {
            Calendar limit = Calendar.getInstance();
            limit.setTime(op.date);
            limit.add(Calendar.MONTH, 1);
            d.putAll(m("InstallmentDateLimit", unix(limit.getTime()), "ContractNumber", op.insurance.get("contractnumber"),
                    "PolicyDateU", op.insurance.get("policydate"), "InsuredName", op.insurance.get("insuredname"),
                    "InstallmentFrequency", Integer.valueOf(op.insurance.getOrDefault("installmentfrequency", "0")),
                    "InsuranceProduct", op.insurance.get("insuranceproduct")));
        }
        return d;
    }

    Map<String, Object> refundBack(Op op) {
        Map<String, Object> d = row(op);
        Op payment = ops.get(op.paymentId);
        d.putAll(m("PaymentId", String.valueOf(op.paymentId), "PaymentAmount", payment.amount,
                "CustomerAddress", op.contacts.isEmpty() ? null : String.join(", ", op.contacts),
                "RefundReason", "chargeback".equals(op.kind) ? null : op.reason,
                "ChargebackReason", "chargeback".equals(op.kind) ? op.reason : null,
                "Fee", fee(op), "Payout", round(op.amount - fee(op)), "Fiscalization", op.fiscal != null ? op.fiscal.get("type") : null));
        return d;
    }

    /** The model of RefundResponse / RefundEmvResponse */
    Map<String, Object> refund(Op op) {
        Map<String, Object> d = row(op);
        Op payment = ops.get(op.paymentId);
        d.putAll(m("Fee", fee(op), "Payout", round(op.amount - fee(op)), "PaymentId", op.paymentId,
                "PaymentAmount", payment.amount, "RefundReason", op.reason));
        return d;
    }

    Map<String, Object> api3Payment(Op op) {
        return m("Payment", op.id, "Amount", rub(op.amount), "CardNumber", mask(op.pan), "AuthorizationCode", op.authCode,
                "RRNCode", op.rrn, "ReceiptText", receiptText(op));
    }

    Map<String, Object> api3Refund(Op op) {
        Op payment = ops.get(op.paymentId);
        return m("Id", op.id, "PaymentId", op.paymentId, "DateTimeU", unix(op.date), "Amount", rub(op.amount),
                "PaymentAmount", rub(payment.amount), "Fee", rub(fee(op)), "Payout", rub(op.amount - fee(op)),
                "Description", op.description, "RefundReason", op.reason,
                "CustomerAddress", op.contacts.isEmpty() ? null : String.join(", ", op.contacts),
                "RRNCode", op.rrn, "CardNumber", mask(op.pan), "ReceiptText", receiptText(op));
    }

    Map<String, Object> receiptText(Op op) {
        return m("Outlet", get("merchant.outlet", get("merchant.address", "")), "Amount", rub(op.amount), "Fee", rub(fee(op)),
                "MaskedCardNumber", mask(op.pan), "EmvApp", op.emvApp, "EmvAid", op.emvAid, "OperationNum", op.id,
                "RRN", op.rrn, "AuthCode", op.authCode, "MID", get("merchant.mid", "770000000001"),
                "TerminalId", Integer.valueOf(get("merchant.tid", "10000001")),
                "DateTime", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.US).format(op.date),
                "Description", op.description, "Organization", get("merchant.company", ""), "Enterprise", get("merchant.address", ""));
    }

    String slip(Op op) {
        Map<String, Object> t = receiptText(op);
        StringBuilder sb = new StringBuilder();
        for (String key : new String[]{"Organization", "Outlet", "DateTime", "MID", "TerminalId", "OperationNum", "MaskedCardNumber",
                "RRN", "AuthCode", "Amount", "Description"}) {
            if (t.get(key) != null) {
                sb.append(key).append(": ").append(t.get(key)).append('\n');
            }
        }
        return sb.toString();
    }

    /** Receipt4Print (also the base of Auth and Sign) */
    Map<String, Object> receipt(Op op) {
        @SuppressWarnings("unchecked")
        List<Object> items = op.fiscal != null && op.fiscal.get("items") instanceof List ? (List<Object>) op.fiscal.get("items")
                : new ArrayList<Object>(List.of(m("Desc", op.description, "Amount", op.amount, "Count", 1)));
        int vat = op.vat != null ? op.vat : 0;
        String ptk = op.fiscal != null && op.fiscal.get("ptk") != null ? String.valueOf(op.fiscal.get("ptk")) : get("kkt.serial", "0001234567");
        String fiscalSign = String.valueOf(Long.parseLong(sha256(op.id + ":" + op.amount + ":" + op.date.getTime()).substring(0, 8), 16));
        int number = 0;
        for (Op o : ops.values()) {
            for (Op doc : new Op[]{o, o.voidReceipt}) {
                if (doc != null && doc.device == op.device && doc.shift == op.shift && doc.id <= op.id) {
                    number++;
                }
            }
        }
        return m("CashRegisterId", num("ofd.cashRegisterId", 1), "Ptk", ptk, "CardType", op.pan != null ? cardType(op.pan) : null,
                "LastFourDigits", op.pan != null ? op.pan.substring(op.pan.length() - 4) : null,
                "Deposit", "cash".equals(op.kind) ? round(op.amount + op.change) : op.fiscal != null ? op.fiscal.get("deposit") : null,
                "Company", get("merchant.company", ""), "CompanyAddress", get("merchant.address", ""),
                "Phone", get("merchant.phone", ""), "INN", get("merchant.inn", ""), "OfflineNum", op.offlineNum,
                "DateTimeU", unix(op.date), "Items", items, "VatSum", round(op.amount * vat / (100.0 + vat)), "VatRate", vat,
                "URLQRcode", "t=" + new SimpleDateFormat("yyyyMMdd'T'HHmm", Locale.US).format(op.date) + "&s=" + rub(op.amount)
                        + "&fn=" + get("fn.number", "9999078900001234") + "&i=" + op.id + "&fp=" + fiscalSign + "&n=" + (isPayment(op) ? 1 : 2),
                "OfdName", get("ofd.name", "ОФД"), "ShiftNumber", String.valueOf(op.shift), "ReceiptNumber", String.valueOf(number),
                "FiscalDriveNumber", get("fn.number", "9999078900001234"), "FiscalDocumentNumber", String.valueOf(op.id),
                "FiscalSign", fiscalSign, "CheckUrl", get("ofd.checkUrl", "www.nalog.ru"));
    }

    Map<String, Object> auth(Op op) {
        Map<String, Object> a = receipt(op);
        a.putAll(m("AuthCode", op.authCode, "Id", String.valueOf(op.id), "PaymentId", String.valueOf(op.paymentId != null ? op.paymentId : op.id)));
        return a;
    }

    Map<String, Object> terminalReceipt(Op op) {
        return m("Outlet", get("merchant.outlet", get("merchant.address", "")), "Amount", op.amount, "Fee", fee(op),
                "EmvApp", op.emvApp, "MaskedCardNumber", mask(op.pan), "EmvAid", op.emvAid, "Id", op.id, "RRN", op.rrn,
                "AuthCode", op.authCode, "MID", get("merchant.mid", "770000000001"), "TerminalId", Integer.valueOf(get("merchant.tid", "10000001")),
                "DateTimeU", unix(op.date), "Description", op.description, "Company", get("merchant.company", ""),
                "CompanyInn", get("merchant.inn", ""), "Organization", get("bank.name", "Банк"), "OrganizationInn", get("bank.inn", ""),
                "Phone", get("merchant.phone", ""));
    }

    /** X/Z/close-shift report over the payments and refunds of one shift of a device */
    Map<String, Object> report(Device device, int shift, Date date) {
        double[] sale = new double[3], refund = new double[3], before = new double[4];
        Map<Integer, double[]> taxes = new LinkedHashMap<>();
        for (Op op : ops.values()) {
            if (op.device != device.id || !counted(op)) {
                continue;
            }
            boolean isSale = isPayment(op);
            if (op.shift < shift) {
                before[isSale ? 0 : 2]++;
                before[isSale ? 1 : 3] += op.amount;
            } else if (op.shift == shift) {
                double[] s = isSale ? sale : refund;
                s[0]++;
                s["cash".equals(op.kind) || "cashrefund".equals(op.kind) ? 1 : 2] += op.amount;
                int vat = op.vat != null ? op.vat : 0;
                double[] t = taxes.computeIfAbsent(vat, k -> new double[4]);
                t[isSale ? 0 : 2] += op.amount * vat / (100.0 + vat);
                t[isSale ? 1 : 3] += op.amount;
            }
        }
        double saleSum = sale[1] + sale[2], refundSum = refund[1] + refund[2];
        List<Object> taxList = new ArrayList<>();
        for (Map.Entry<Integer, double[]> t : taxes.entrySet()) {
            double[] v = t.getValue();
            taxList.add(m("Type", t.getKey(), "Percent", t.getKey(), "Operations", List.of(
                    m("Type", 2, "Sum", round(v[0]), "TurnOver", round(v[1])), m("Type", 3, "Sum", round(v[2]), "TurnOver", round(v[3])))));
        }
        List<Object> operations = List.of(m("Type", 2, "Count", (int) sale[0], "Sum", round(saleSum)),
                m("Type", 3, "Count", (int) refund[0], "Sum", round(refundSum)));
        double net = round(saleSum - refundSum);
        return m("IsOffline", false, "ShiftNum", shift, "DateUtcU", unix(date), "CashSum", round(sale[1] - refund[1]),
                "Revenue", m("Sum", Math.abs(net), "IsNegative", net < 0),
                "StartShiftNonNullableSums", List.of(m("Type", 2, "Count", (int) before[0], "Sum", round(before[1])),
                        m("Type", 3, "Count", (int) before[2], "Sum", round(before[3]))),
                "NonNullableSums", List.of(m("Type", 2, "Count", (int) (before[0] + sale[0]), "Sum", round(before[1] + saleSum)),
                        m("Type", 3, "Count", (int) (before[2] + refund[0]), "Sum", round(before[3] + refundSum))),
                "MoneyPlacements", List.of(m("Type", 0, "OperationsCount", 0, "OperationsTotalCount", 0, "OperationsSum", 0.0),
                        m("Type", 1, "OperationsCount", 0, "OperationsTotalCount", 0, "OperationsSum", 0.0)),
                "TicketOperations", List.of(ticket(2, sale, before[0]), ticket(3, refund, before[2])),
                "Operations", operations, "Discounts", List.of(), "Markups", List.of(), "Taxes", taxList,
                "Sections", List.of(m("SectionCode", 1, "Operations", operations)),
                "TotalResult", List.of(m("Type", 2, "Count", (int) (sale[0] + refund[0]), "Sum", net)),
                "ReportSection", m("SectionCode", "1", "Operations", operations.get(0)));
    }

    private Map<String, Object> ticket(int type, double[] s, double before) {
        return m("Type", type, "TicketsCount", (int) s[0], "TicketsTotalCount", (int) (before + s[0]), "TicketsSum", round(s[1] + s[2]),
                "Payments", List.of(m("Type", 0, "Count", 0, "Sum", round(s[1])), m("Type", 1, "Count", 0, "Sum", round(s[2]))));
    }

    private boolean counted(Op op) {
        return isPayment(op) ? op.status == APPROVED || op.status == SIGN : !"chargeback".equals(op.kind);
    }

    double fee(Op op) {
        return "cash".equals(op.kind) || "cashrefund".equals(op.kind) ? 0 : round(op.amount * dec("fee.percent", 2.0) / 100);
    }

    // helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put((String) kv[i], kv[i + 1]);
            }
        }
        return map;
    }

    static Long unix(Date date) {
        return date != null ? date.getTime() / 1000 : null;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String rub(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String mask(String pan) {
        return pan == null ? null : pan.substring(0, 6) + "*".repeat(pan.length() - 10) + pan.substring(pan.length() - 4);
    }

    /** AID and label of the application the PAN's payment system puts on a chip; nulls when unknown */
    static String[] application(String pan) {
        int two = Integer.parseInt(pan.substring(0, 2));
        return pan.startsWith("220") ? new String[]{"A0000006581010", "MIR"} : pan.startsWith("4") ? new String[]{"A0000000031010", "VISA"}
                : two >= 51 && two <= 55 || two >= 22 && two <= 27 ? new String[]{"A0000000041010", "MASTERCARD"}
                : two == 50 || two >= 56 && two <= 69 ? new String[]{"A0000000043060", "MAESTRO"}
                : two == 34 || two == 37 ? new String[]{"A00000002501", "AMERICAN EXPRESS"}
                : two == 35 ? new String[]{"A0000000651010", "JCB"} : new String[2];
    }

    /** CardType id (as the app's CardTypeConverter.getType), null when unknown */
    static Integer cardType(String pan) {
        if (pan == null || pan.length() < 2) {
            return null;
        }
        int two = Integer.parseInt(pan.substring(0, 2));
        int type = two == 34 || two == 37 ? 3 : two == 36 ? 4 : two == 38 ? 6 : two >= 51 && two <= 55 ? 1
                : two == 50 || two >= 56 && two <= 58 || two >= 60 && two <= 69 ? 2 : pan.charAt(0) == '3' ? 8
                : pan.charAt(0) == '4' ? 0 : -1;
        return type < 0 ? null : type;
    }

    static String sha256(String s) {
        return sha256(s.getBytes(StandardCharsets.UTF_8));
    }

    static String sha256(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(data)).toLowerCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
