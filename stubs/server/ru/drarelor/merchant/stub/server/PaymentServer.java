/*
 * Stand-in for the processing server at @string/api_uri (activation, card and cash payments, EMV exchange,
 * refunds, history, receipts, shift reports, reader keys, settings, update file and help pages).
 * Plain HTTP on com.sun.net.httpserver; answers in the ResponseBase envelope {"Status", "Model" | "Error"},
 * computed from the in-memory ServerState. Runs alone:
 *   java -cp <classes>:jackson-core-asl.jar:jackson-mapper-asl.jar ru.drarelor.merchant.stub.server.PaymentServer [port] [config]
 * (port 18080 and stubs/server/server.properties by default).
 */
package ru.drarelor.merchant.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.drarelor.merchant.stub.server.ServerState.Device;
import ru.drarelor.merchant.stub.server.ServerState.Op;
import ru.drarelor.merchant.stub.server.ServerState.Shift;

import static ru.drarelor.merchant.stub.server.ServerState.APPROVED;
import static ru.drarelor.merchant.stub.server.ServerState.AUTHORIZED;
import static ru.drarelor.merchant.stub.server.ServerState.CANCELED;
import static ru.drarelor.merchant.stub.server.ServerState.DECLINED;
import static ru.drarelor.merchant.stub.server.ServerState.SIGN;
import static ru.drarelor.merchant.stub.server.ServerState.VOIDED;
import static ru.drarelor.merchant.stub.server.ServerState.m;

public class PaymentServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_CONFIG = "stubs/server/server.properties";

    /** Error answer: the app turns the code into its APIResult with the same code */
    static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        ApiError(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** A parsed request: parameters by lower-cased name (form, multipart text parts, top-level JSON fields) */
    static class Req {
        String path;
        boolean external;
        final Map<String, String> p = new HashMap<>();
        final Map<String, String> raw = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Map<String, Object> json = new HashMap<>();
        Device device;

        String get(String... names) {
            for (String name : names) {
                String v = p.get(name.toLowerCase());
                if (v != null && v.length() > 0 && !"null".equals(v)) {
                    return v;
                }
            }
            return null;
        }

        String need(String name) {
            String v = get(name);
            if (v == null) {
                throw new ApiError(19, "Недостаточно параметров: " + name);
            }
            return v;
        }
    }

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private final ServerState state;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private HttpServer http;
    /** What was received since the last take(): a line a request. */
    private final List<String> received = new ArrayList<>();

    public PaymentServer(Properties config) {
        state = new ServerState(config);
        routes();
    }

    public static PaymentServer start(int port) throws IOException {
        return start(port, null);
    }

    public static PaymentServer start(int port, String config) throws IOException {
        PaymentServer server = new PaymentServer(loadConfig(config));
        server.listen(port);
        return server;
    }

    /** Listens on the port, unless it does; after stop() it serves again with the same state. */
    public void listen(int port) throws IOException {
        if (http == null) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", this::handle);
            http.start();
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The requests received since the last take(), a line each: path and fields (the hash left out). */
    public List<String> take() {
        synchronized (received) {
            List<String> taken = new ArrayList<>(received);
            received.clear();
            return taken;
        }
    }

    public int getContractNumber() {
        return state.contractNumber();
    }

    public int getActivationCode() {
        return state.activationCode();
    }

    public ServerState getState() {
        return state;
    }

    public static Properties loadConfig(String path) throws IOException {
        Properties config = new Properties();
        File file = new File(path != null ? path : DEFAULT_CONFIG);
        if (path != null || file.exists()) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                config.load(in);
            }
        }
        return config;
    }

    public static void main(String[] args) throws IOException {
        PaymentServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, args.length > 1 ? args[1] : null);
        System.out.println("Payment server stand-in on http://127.0.0.1:" + server.http.getAddress().getPort()
                + ", contract " + server.getContractNumber() + ", activation code " + server.getActivationCode());
    }

    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (path.startsWith("/update/") && path.endsWith(".xml")) {
                body = updateXml();
                type = "text/xml; charset=utf-8";
            } else if (path.startsWith("/help/")) {
                body = helpPage(path.substring(6));
                type = "text/html; charset=utf-8";
            } else {
                Map<String, Object> answer;
                try {
                    Req req = parse(ex);
                    synchronized (state) {
                        answer = m("Status", "Success", "Model", route(req));
                    }
                } catch (ApiError e) {
                    answer = m("Status", "Error", "Error", m(e.getMessage(), e.code));
                } catch (Exception e) {
                    answer = m("Status", "Error", "Error", m("Ошибка сервера: " + e, 20));
                }
                body = MAPPER.writeValueAsBytes(answer);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
            if (body != null) {
                ex.getResponseBody().write(body);
            }
        } finally {
            ex.close();
        }
    }

    private Object route(Req req) {
        String path = req.path.toLowerCase();
        if (path.startsWith("/activate") && !path.contains("smsactivation")) {
            return activate(req);
        }
        Function<Req, Object> handler = routes.get(path);
        if (handler == null) {
            throw new ApiError(20, "Неизвестный метод " + req.path);
        }
        if (!path.equals("/merchant/register")) {
            req.device = checkDevice(req, !path.startsWith("/payments/upload") && !path.equals("/payments/sign"));
        }
        return handler.apply(req);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        String path = ex.getRequestURI().getPath();
        req.external = path.startsWith("/external/");
        req.path = req.external ? path.substring("/external".length()) : path;
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ex.getRequestURI().getRawQuery() != null) {
            form(req, ex.getRequestURI().getRawQuery());
        }
        if (type.startsWith("multipart/form-data")) {
            multipart(req, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.startsWith("application/json") && body.length > 0) {
            @SuppressWarnings("unchecked")
            Map<String, Object> json = MAPPER.readValue(body, Map.class);
            req.json = json;
            for (Map.Entry<String, Object> e : json.entrySet()) {
                if (e.getValue() != null && !(e.getValue() instanceof Map) && !(e.getValue() instanceof List)) {
                    req.p.put(e.getKey().toLowerCase(), String.valueOf(e.getValue()));
                }
            }
        } else {
            form(req, new String(body, StandardCharsets.UTF_8));
        }
        StringBuilder line = new StringBuilder(path);
        for (Map.Entry<String, String> e : new TreeMap<>(req.p).entrySet()) {
            line.append(e.getKey().equals("hash") ? "" : " " + e.getKey() + "=" + e.getValue().replace("\n", "\\n"));
        }
        for (Map.Entry<String, Object> e : req.json.entrySet()) {
            line.append(e.getValue() instanceof Map || e.getValue() instanceof List ? " " + e.getKey() + "=" + MAPPER.writeValueAsString(e.getValue()) : "");
        }
        for (Map.Entry<String, byte[]> e : req.files.entrySet()) {
            line.append(' ').append(e.getKey()).append("=<").append(e.getValue().length).append(" bytes>");
        }
        synchronized (received) {
            received.add(line.toString());
        }
        return req;
    }

    /** Form body; the app leaves most values unencoded, so decoding is lenient */
    private static void form(Req req, String body) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = pair.substring(0, eq).toLowerCase();
                req.raw.put(key, pair.substring(eq + 1));
                req.p.put(key, decode(pair.substring(eq + 1)));
            }
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s.substring(i + 1, i + 3))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void multipart(Req req, byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                String key = name.group(1).toLowerCase();
                if (headers.contains("filename=")) {
                    req.files.put(key, content);
                } else {
                    req.p.put(key, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // routes

    private void routes() {
        routes.put("/merchant/register", this::register);
        routes.put("/merchant/applicationfeatures", r -> m("DelayedSignatureEnabled", state.flag("features.delayedSignature"),
                "FiscalizationRequired", state.flag("features.fiscalizationRequired")));
        routes.put("/merchant/getofdregistrationstatus", r -> m("CashRegisterId", merchant(r) ? state.num("ofd.cashRegisterId", 1) : 0,
                "OFDRegistration", state.num("ofd.status", 3)));
        routes.put("/merchant/insuranceproducts", this::insuranceProducts);
        routes.put("/payments/blockstatus", r -> m("BlockStatus", merchant(r) ? state.num("payment.block", 0) : 0));
        routes.put("/payments/confirmcard", this::confirmCard);
        routes.put("/payments/auth", r -> authCard(r, r.need("track"), false));
        routes.put("/payments/auth/emv", r -> authEmv(r, r.get("emvdata", "pan"), false));
        routes.put("/payments/auth/insurance", r -> authCard(r, r.need("track"), true));
        routes.put("/payments/auth/insurance/installment", r -> authCard(r, r.need("track"), true));
        routes.put("/payments/auth/insurance/emv", r -> authEmv(r, r.need("emvdata"), true));
        routes.put("/payments/auth/insurance/installment/emv", r -> authEmv(r, r.need("emvdata"), true));
        routes.put("/emv/init", this::emvInit);
        routes.put("/emv/applist", this::appList);
        routes.put("/emv/selectapp", this::selectApp);
        routes.put("/emv/confirm", this::confirmEmv);
        routes.put("/payments/cashpayment", this::cashPayment);
        routes.put("/payments/uploadcashpayment", this::uploadCashPayment);
        routes.put("/payments/uploadrefundcashpayment", this::uploadCashRefund);
        routes.put("/payments/sign", r -> sign(r, false));
        routes.put("/payments/uploadsign", r -> sign(r, true));
        routes.put("/payments/receipt", this::receiptContact);
        routes.put("/payments/void", this::voidPayment);
        routes.put("/payments/refund", r -> refund(r, "refund", null));
        routes.put("/payments/refund/withcard", r -> refund(r, "refund", r.need("track")));
        routes.put("/payments/refund/withcard/emv", r -> refund(r, "refund", r.need("emvdata")));
        routes.put("/payments/refundcashpayment", r -> refund(r, "cashrefund", null));
        routes.put("/payments/printreceipt", r -> state.receipt(receiptOp(find(r, "payment"), Integer.parseInt(r.get("receipttype") != null ? r.get("receipttype") : "1"))));
        routes.put("/payments/createreceipt4payment", this::createReceipt);
        routes.put("/payments/printterminalreceipt", r -> state.terminalReceipt(find(r, "payment")));
        routes.put("/payments/putreceipt", this::putReceipt);
        routes.put("/payments/closeshift", this::closeShift);
        routes.put("/payments/printxreport", r -> state.report(r.device, r.device.shift, date(r.get("datetime"))));
        routes.put("/payments/printzreport", this::zReport);
        routes.put("/history/zreports", this::zReports);
        for (String list : new String[]{"approved", "cashpayments", "cashrefunds", "refunds", "voided", "declined", "chargebacks"}) {
            routes.put("/history/" + list, r -> history(r, list));
        }
        routes.put("/view/payment", r -> view(r, "card", "payment"));
        routes.put("/view/cashpayment", r -> view(r, "cash", "cashpayment"));
        routes.put("/view/refund", r -> view(r, "refund", "refund"));
        routes.put("/view/cashrefund", r -> view(r, "cashrefund", "refund"));
        routes.put("/view/chargeback", r -> view(r, "chargeback", "chargeback"));
        routes.put("/view/installment", r -> view(r, "card", "installment"));
        routes.put("/emv/register", this::registerReader);
        routes.put("/emv/loadconfiguration", this::readerConfig);
    }

    // activation, registration, settings

    private Object register(Req r) {
        String email = r.need("email");
        String password = r.need("password");
        if (!password.equals(r.get("passwordconfirmation"))) {
            throw new ApiError(20, "Пароли не совпадают");
        }
        for (Map<String, String> merchant : state.merchants) {
            if (email.equalsIgnoreCase(merchant.get("email"))) {
                throw new ApiError(20, "Продавец с таким e-mail уже зарегистрирован");
            }
        }
        Map<String, String> merchant = new HashMap<>();
        merchant.put("email", email);
        merchant.put("phone", r.need("phonenumber"));
        merchant.put("source", r.get("utm_source"));
        state.merchants.add(merchant);
        return m("Id", state.merchants.size(), "Email", email);
    }

    private Object activate(Req r) {
        String account = r.get("account");
        String code = r.need("activationcode");
        if (account != null && !account.equals(String.valueOf(state.contractNumber()))) {
            throw new ApiError(20, "Договор не найден");
        }
        if (!code.equals(String.valueOf(state.activationCode()))) {
            throw new ApiError(20, "Неверный код активации");
        }
        Device d = state.activate(r.need("deviceid"), r.get("imei"));
        return m("Id", d.id, "Hash", d.hash, "Mid", state.get("merchant.mid", "770000000001"), "Tid", state.get("merchant.tid", "10000001"),
                "Merchant", state.merchantId(), "Phone", state.get("merchant.phone", null), "Company", state.get("merchant.company", "Продавец"),
                "CompanyAddress", state.get("merchant.address", null), "INN", state.get("merchant.inn", null));
    }

    private Device checkDevice(Req r, boolean withHash) {
        String id = r.get("device");
        Device d = id != null && id.matches("\\d+") ? state.devices.get(Integer.valueOf(id)) : null;
        if (d == null || withHash && !d.hash.equals(r.get("hash", "devicehash"))) {
            throw new ApiError(11, "Требуется повторная активация");
        }
        return d;
    }

    private boolean merchant(Req r) {
        String id = r.get("merchantid");
        if (id != null && !id.equals(state.merchantId())) {
            throw new ApiError(20, "Продавец не найден");
        }
        return true;
    }

    private Object insuranceProducts(Req r) {
        merchant(r);
        List<Object> list = new ArrayList<>();
        for (String product : state.get("insurance.products", "").split(";")) {
            String[] f = product.split(":");
            if (f.length == 3) {
                list.add(m("InsuranceName", f[0].trim(), "ContractTime", Integer.valueOf(f[1].trim()), "Frequency", Integer.valueOf(f[2].trim())));
            }
        }
        return list;
    }

    private byte[] updateXml() {
        String version = state.get("update.version", null);
        if (version == null) {
            return null;
        }
        StringBuilder items = new StringBuilder();
        for (String item : state.get("update.items", "").split(";")) {
            if (item.trim().length() > 0) {
                String[] f = item.split(":", 2);
                items.append("<item><title>").append(xml(f[0].trim())).append("</title><description>")
                        .append(xml(f.length > 1 ? f[1].trim() : "")).append("</description></item>");
            }
        }
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<app><build version=\"" + xml(version) + "\" date=\""
                + xml(state.get("update.date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())))
                + "\" critical=\"" + state.flag("update.critical") + "\"><title>" + xml(state.get("update.title", "Версия " + version))
                + "</title><description>" + xml(state.get("update.description", "")) + "</description><items>" + items
                + "</items></build></app>\n").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] helpPage(String page) {
        String title = "rules".equals(page) ? "Правила приёма карт" : "faq".equals(page) ? "Частые вопросы" : "Инструкция";
        String text = "rules".equals(page)
                ? "<p>Перед оплатой сверьте сумму с покупателем.</p><p>Подпись на экране должна совпадать с подписью на карте.</p>"
                + "<p>Отмена возможна до закрытия смены, после закрытия оформляется возврат.</p>"
                : "<p><b>Как вернуть платёж?</b> Откройте платёж в истории и нажмите «Возврат».</p>"
                + "<p><b>Как закрыть смену?</b> В настройках выберите «Закрыть смену».</p>"
                + "<p><b>Куда звонить?</b> " + xml(state.get("support.phone", "8 800 000-00-00")) + "</p>";
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1>" + text + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    // card payments

    private Object confirmCard(Req r) {
        String pan = pan(r.get("track"), r.raw.get("track"));
        if (pan == null) {
            throw new ApiError(47, "Карта не может быть использована");
        }
        return m("CardType", ServerState.cardType(pan), "LastFourDigits", pan.substring(pan.length() - 4));
    }

    private Op newCardPayment(Req r, String pan, double amount, String description) {
        merchant(r);
        if (pan == null) {
            throw new ApiError(47, "Карта не может быть использована");
        }
        if (state.num("payment.block", 0) > 0) {
            throw new ApiError(52, "Платежи продавца заблокированы");
        }
        for (String blocked : state.get("cards.blocked", "").split(",")) {
            if (blocked.trim().length() > 0 && pan.startsWith(blocked.trim())) {
                throw new ApiError(35, "Карта заблокирована");
            }
        }
        if (amount <= 0) {
            throw new ApiError(15, "Введите сумму");
        }
        if (amount > state.dec("payment.limit", 100000)) {
            throw new ApiError(32, "Превышен лимит платежа");
        }
        Op op = state.newOp("card", r.device, amount, description);
        op.pan = pan;
        op.vat = vat(r);
        if (r.get("insuredname") != null) {
            op.insurance = new HashMap<>(r.p);
            op.transactionType = r.path.toLowerCase().contains("installment") ? 1 : 0;
        }
        return op;
    }

    private Object authCard(Req r, String track, boolean insurance) {
        Op op = newCardPayment(r, pan(track, r.raw.get("track")), amount(r.need("amount")), r.get(insurance ? "insuranceproduct" : "description"));
        op.status = SIGN;
        String[] app = ServerState.application(op.pan); // a swiped card names no application: its payment system does
        op.emvAid = app[0];
        op.emvApp = app[1];
        return state.auth(op);
    }

    private Object authEmv(Req r, String emvData, boolean insurance) {
        Device d = r.device;
        Map<String, String> tags = tlv(emvData);
        String pan = r.get("pan") != null ? r.get("pan") : pan(emvData, emvData);
        if (pan == null && d.emv != null) {
            pan = d.emv.pan;
        }
        Op op = newCardPayment(r, pan, amount(r.need("amount")), r.get(insurance ? "insuranceproduct" : "description"));
        op.status = AUTHORIZED;
        String[] app = d.emv != null && d.emv.selected != null ? d.emv.selected : null;
        op.emvAid = tags != null && tags.containsKey("4F") ? tags.get("4F") : app != null ? app[0] : null;
        op.emvApp = tags != null && tags.containsKey("50") ? ascii(tags.get("50")) : app != null ? app[1] : null;
        d.emv = null;
        String emv = "8A023030" + tlvItem("89", ServerState.hex(op.authCode.getBytes(StandardCharsets.US_ASCII)))
                + tlvItem("91", ServerState.sha256(op.id + ":" + op.authCode).substring(0, 16).toUpperCase() + "3030");
        try {
            Thread.sleep(state.num("auth.delay.ms", 0)); // a slow bank
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return m("AuthCode", op.authCode, "Emv", emv, "Id", String.valueOf(op.id));
    }

    private Object emvInit(Req r) {
        ServerState.EmvSession s = new ServerState.EmvSession();
        s.amount = amount(r.need("amount"));
        s.sequence = r.need("sequencenumber");
        r.device.emv = s;
        Date date = date(r.get("datetime"));
        String ymd = new SimpleDateFormat("yyMMdd", Locale.US).format(date), hms = new SimpleDateFormat("HHmmss", Locale.US).format(date);
        return tlvItem("9F02", String.format("%012d", Math.round(s.amount * 100))) + "5F2A020643" + tlvItem("9A", ymd)
                + tlvItem("9F21", hms) + "9C0100" + tlvItem("9F41", String.format("%08d", Long.parseLong(s.sequence)))
                + tlvItem("9F1C", ServerState.hex(String.format("%-8.8s", state.get("merchant.tid", "10000001")).getBytes(StandardCharsets.US_ASCII)));
    }

    private ServerState.EmvSession session(Req r) {
        if (r.device.emv == null) {
            throw new ApiError(37, "Операция не начата, повторите платёж");
        }
        return r.device.emv;
    }

    /** Candidate applications of the card: pairs of 4F (AID) and 50 (label) in the reader's data */
    private Object appList(Req r) {
        ServerState.EmvSession s = session(r);
        String data = r.need("emvdata");
        s.apps.clear();
        List<String[]> all = tlvAll(data);
        if (all == null) {
            throw new ApiError(30, "Платёж не может быть обработан");
        }
        for (String[] t : all) {
            if (t[0].equals("4F")) {
                s.apps.add(new String[]{t[1], t[1]});
            } else if (t[0].equals("50") && !s.apps.isEmpty()) {
                s.apps.get(s.apps.size() - 1)[1] = ascii(t[1]);
            }
        }
        String pan = pan(data, data);
        if (pan != null) {
            s.pan = pan;
        }
        if (s.apps.size() == 1) {
            s.selected = s.apps.get(0);
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; s.apps.size() > 1 && i < s.apps.size(); i++) {
            list.add(m("Name", s.apps.get(i)[1], "Index", i));
        }
        return list;
    }

    private Object selectApp(Req r) {
        ServerState.EmvSession s = session(r);
        int index = Integer.parseInt(r.need("selectedindex"));
        if (index < 0 || index >= s.apps.size()) {
            throw new ApiError(30, "Приложение карты не найдено");
        }
        s.selected = s.apps.get(index);
        return tlvItem("4F", s.selected[0]) + tlvItem("9F02", String.format("%012d", Math.round(s.amount * 100)));
    }

    /** 1: approved, receipt; 129: approved, signature needed; 0: not approved */
    private Object confirmEmv(Req r) {
        Op op = find(r, "payment");
        if (op.status != AUTHORIZED) {
            throw new ApiError(44, "Неверный статус платежа");
        }
        Map<String, String> tags = tlv(r.get("emvdata"));
        String cid = tags != null ? tags.get("9F27") : null;
        if ("1".equals(r.get("transactionresult")) || cid != null && (Integer.parseInt(cid.substring(0, 2), 16) & 0xC0) == 0) {
            op.status = DECLINED;
            return 0;
        }
        String cvm = tags != null ? tags.get("9F34") : null;
        int method = cvm != null ? Integer.parseInt(cvm.substring(0, 2), 16) & 0x3F : -1;
        op.status = method == 0x01 || method == 0x02 || method == 0x04 || method == 0x1F ? APPROVED : SIGN;
        return op.status == APPROVED ? 1 : 129;
    }

    private Object sign(Req r, boolean upload) {
        Op op = find(r, "payment");
        byte[] gif = r.files.get("sign");
        if (op.device != r.device.id || gif == null || !op.authCode.equalsIgnoreCase(String.valueOf(r.get("authcode")))) {
            throw new ApiError(20, "Подпись не принята");
        }
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        signed.writeBytes((r.device.hash + op.authCode).getBytes(StandardCharsets.UTF_8));
        signed.writeBytes(gif);
        if (upload && !ServerState.sha256(signed.toByteArray()).equalsIgnoreCase(String.valueOf(r.get("hash")))) {
            throw new ApiError(20, "Неверная подпись запроса");
        }
        if (state.unsigned(op) && !upload && new Date().getTime() - op.date.getTime() > state.num("sign.timeout.minutes", 10) * 60000L) {
            op.status = CANCELED;
        }
        if (op.status == CANCELED) {
            throw new ApiError(43, state.get("text.sign_timeout", "Время подписи истекло, платёж отменён"));
        }
        if (!state.unsigned(op)) {
            throw new ApiError(44, "Неверный статус платежа");
        }
        op.status = APPROVED;
        op.signLength = gif.length;
        return upload ? null : state.receipt(op);
    }

    private Object receiptContact(Req r) {
        Op op = find(r, "payment");
        String method = r.need("method").toUpperCase();
        String endpoint = r.need("endpoint").trim();
        if (!method.equals("EMAIL") && !method.equals("SMS") || method.equals("EMAIL") && !endpoint.contains("@")) {
            throw new ApiError(20, "Неверный адрес получателя");
        }
        op.contacts.add(method + ":" + endpoint);
        return state.row(op);
    }

    // cash

    private Object cashPayment(Req r) {
        Op op = state.newOp("cash", r.device, amount(r.need("amount")), r.get("description"));
        double deposit = r.get("deposit") != null ? amount(r.get("deposit")) : 0; // money received
        op.change = deposit > op.amount ? ServerState.round(deposit - op.amount) : 0;
        op.vat = vat(r);
        op.offlineNum = r.get("offlinenum");
        op.lat = r.get("lat");
        op.lng = r.get("lng");
        return state.auth(op);
    }

    private Object uploadCashPayment(Req r) {
        String data = r.device.id + r.device.hash + r.need("amount") + str(r.get("description")) + str(r.get("lat")) + str(r.get("lng"))
                + str(r.get("devicedatetime")) + str(r.get("ecrdatetime")) + str(r.get("ecrserial")) + str(r.get("receiptnum"))
                + str(r.get("receiptdocnum")) + str(r.get("data")) + str(r.get("offlinenum")) + str(r.get("valueaddedtaxrate"));
        if (!ServerState.sha256(data).equalsIgnoreCase(String.valueOf(r.get("hash")))) {
            throw new ApiError(11, "Неверная подпись платежа, требуется повторная активация");
        }
        for (Op op : state.ops.values()) {
            if (op.offline && "cash".equals(op.kind) && op.device == r.device.id && r.get("offlinenum") != null && r.get("offlinenum").equals(op.offlineNum)) {
                return state.auth(op);
            }
        }
        Op op = state.newOp("cash", r.device, amount(r.need("amount")), r.get("description"));
        op.offline = true;
        op.offlineNum = r.get("offlinenum");
        op.vat = vat(r);
        if (r.get("devicedatetime") != null) {
            op.date = date(r.get("devicedatetime"));
        }
        return state.auth(op);
    }

    private Object uploadCashRefund(Req r) {
        String data = r.device.id + str(r.get("payment")) + r.need("amount") + str(r.get("reason")) + str(r.get("devicedatetime"));
        String hash = ServerState.sha256(r.device.hash + ServerState.sha256(data));
        if (!hash.equalsIgnoreCase(String.valueOf(r.get("hash")))) {
            throw new ApiError(11, "Неверная подпись возврата, требуется повторная активация");
        }
        Op refund = newRefund(r, "cashrefund", find(r, "payment"));
        refund.offline = true;
        if (r.get("devicedatetime") != null) {
            refund.date = date(r.get("devicedatetime"));
        }
        return state.auth(refund);
    }

    // void, refunds

    private Object voidPayment(Req r) {
        Op op = find(r, "payment");
        if (!state.voidable(op)) {
            throw new ApiError(44, "Неверный статус платежа");
        }
        op.status = VOIDED;
        op.voidReceipt = state.voidReceipt(op);
        return m();
    }

    private Object refund(Req r, String kind, String card) {
        Op payment = find(r, "payment");
        if (card != null) {
            String pan = pan(card, r.raw.get("track") != null ? r.raw.get("track") : card);
            if (pan == null || !pan.equals(payment.pan)) {
                throw new ApiError(47, "Карта не совпадает с картой платежа");
            }
        }
        Op refund = newRefund(r, kind, payment);
        Map<String, Object> model = state.refund(refund);
        if (r.get("emvdata") != null) {
            model.put("EmvData", "8A023030" + tlvItem("89", ServerState.hex(refund.authCode.getBytes(StandardCharsets.US_ASCII))));
        }
        return model;
    }

    private Op newRefund(Req r, String kind, Op payment) {
        boolean cash = kind.equals("cashrefund");
        if (!state.isPayment(payment) || cash != "cash".equals(payment.kind) || payment.status != APPROVED) {
            throw new ApiError(45, "Возврат невозможен");
        }
        double amount = r.get("amount") != null ? amount(r.get("amount")) : state.remaining(payment);
        if (amount <= 0 || amount > state.remaining(payment) + 0.001) {
            throw new ApiError(45, "Возврат невозможен: сумма больше остатка платежа");
        }
        Op refund = state.newOp(kind, r.device, amount, payment.description);
        refund.paymentId = payment.id;
        refund.pan = payment.pan;
        refund.vat = payment.vat;
        refund.reason = r.get("reason");
        return refund;
    }

    // history, details

    private Object history(Req r, String list) {
        Date from = r.get("datetimefrom") != null ? date(r.get("datetimefrom")) : null;
        Date till = r.get("datetimetill") != null ? date(r.get("datetimetill")) : null;
        List<Object> rows = new ArrayList<>();
        for (Op op : state.ops.values()) {
            if (list.equals(state.historyOf(op)) && (from == null || !op.date.before(from)) && (till == null || !op.date.after(till))) {
                rows.add(0, state.row(op));
            }
        }
        return rows;
    }

    private Object view(Req r, String kind, String param) {
        Op op = find(r, param);
        if (!kind.equals(op.kind) || param.equals("installment") && op.insurance == null) {
            throw new ApiError(20, "Операция не найдена");
        }
        boolean refund = !state.isPayment(op);
        if (r.external) {
            return refund ? state.api3Refund(op) : state.api3Payment(op);
        }
        return refund ? state.refundBack(op) : state.detail(op);
    }

    /** The operation named by the id parameter, or by rrn (and amount) */
    private Op find(Req r, String param) {
        String id = r.get(param);
        Op op = id != null && id.matches("\\d+") ? state.ops.get(Integer.valueOf(id)) : null;
        if (id == null && r.get("rrn") != null) {
            for (Op o : state.ops.values()) {
                if (r.get("rrn").equals(o.rrn) && (r.get("amount") == null || Math.abs(o.amount - amount(r.get("amount"))) < 0.001)) {
                    op = o;
                }
            }
        }
        if (op == null || !state.devices.containsKey(op.device)) {
            throw new ApiError(20, "Операция не найдена");
        }
        return op;
    }

    // receipts, reports

    /** The operation a receipt of the given ReceiptType is printed for (a refund receipt for a payment id: its last refund, a void's: its own) */
    private Op receiptOp(Op op, int receiptType) {
        if ((receiptType == 5 || receiptType == 6) && op.voidReceipt != null) {
            return op.voidReceipt;
        }
        if ((receiptType == 3 || receiptType == 4) && state.isPayment(op)) {
            List<Op> refunds = state.refundsOf(op);
            if (!refunds.isEmpty()) {
                return refunds.get(refunds.size() - 1);
            }
        }
        return op;
    }

    private Object createReceipt(Req r) {
        Op op = find(r, "payment");
        Map<String, Object> receipt = state.receipt(op);
        if (r.json.get("items") instanceof List) {
            receipt.put("Items", items(r.json.get("items")));
        }
        return receipt;
    }

    private Object putReceipt(Req r) {
        Op op = find(r, "payment");
        op.fiscal = m("ptk", r.get("ptk"), "type", r.json.get("type"), "num", r.get("num"),
                "items", r.json.get("items") instanceof List ? items(r.json.get("items")) : null,
                "deposit", r.get("deposit") != null ? amount(r.get("deposit")) : null, "printText", r.get("printtext"));
        return state.receipt(op);
    }

    private static List<Object> items(Object list) {
        List<Object> items = new ArrayList<>();
        for (Object o : (List<?>) list) {
            Map<?, ?> item = (Map<?, ?>) o;
            items.add(m("Desc", item.get("Desc"), "Amount", item.get("Amount"), "Count", item.get("Count")));
        }
        return items;
    }

    private Object closeShift(Req r) {
        Device d = r.device;
        Date end = date(r.get("datetime"));
        Map<String, Object> report = state.report(d, d.shift, end);
        Shift shift = new Shift();
        shift.number = d.shift++;
        shift.start = d.shiftStart != null ? d.shiftStart : end;
        shift.end = end;
        d.closed.add(shift);
        d.shiftStart = null;
        return report;
    }

    private Object zReport(Req r) {
        Date date = date(r.need("datetime"));
        Shift found = null;
        for (Shift s : r.device.closed) {
            if (Math.abs(s.end.getTime() / 1000 - date.getTime() / 1000) <= 1 || !date.before(s.start) && !date.after(s.end)) {
                found = s;
            }
        }
        if (found == null) {
            throw new ApiError(20, "Смена не найдена");
        }
        return state.report(r.device, found.number, found.end);
    }

    private Object zReports(Req r) {
        List<Object> list = new ArrayList<>();
        for (Shift s : r.device.closed) {
            list.add(0, m("ShiftNumber", s.number, "StartDateTimeU", ServerState.unix(s.start), "EndDateTimeU", ServerState.unix(s.end)));
        }
        return list;
    }

    // readers (DRD50 key loading)

    /** EmsrAesKeyData = HEX(SHA-256(serialNumber:aesMsKeyVersion:encryptedAesKeyValue)); ResetConfigMessage = HEX("RESETCONFIG:serial:rsaKeyVersion") */
    private Object registerReader(Req r) {
        ServerState.Reader reader = new ServerState.Reader();
        reader.reader = r.need("reader");
        reader.serial = r.need("serialnumber");
        reader.aesMsKeyVersion = r.get("aesmskeyversion");
        reader.rsaKeyVersion = r.get("rsakeyversion");
        String key = r.raw.get("encryptedaeskeyvalue");
        if (key == null || key.length() == 0 || "null".equals(key)) {
            throw new ApiError(41, "Ошибка настройки ридера");
        }
        reader.keyData = ServerState.sha256(reader.serial + ":" + reader.aesMsKeyVersion + ":" + key).toUpperCase();
        state.readers.put(reader.reader, reader);
        return m("EmsrAesKeyData", reader.keyData, "ResetConfigMessage",
                ServerState.hex(("RESETCONFIG:" + reader.serial + ":" + reader.rsaKeyVersion).getBytes(StandardCharsets.US_ASCII)));
    }

    /** Terminal configuration text, hex, cut into chunks of maxMessageSize bytes */
    private Object readerConfig(Req r) {
        ServerState.Reader reader = state.readers.get(r.need("reader"));
        if (reader == null) {
            throw new ApiError(41, "Ридер не зарегистрирован");
        }
        String config = "TERMINAL=" + state.get("merchant.tid", "10000001") + ";MERCHANT=" + state.get("merchant.mid", "770000000001")
                + ";READER=" + reader.serial + ";AES=" + r.get("aesemvkeyversion") + ";RSA=" + r.get("rsakeyversion")
                + ";CURRENCY=0643;COUNTRY=0643;AIDS=" + state.get("emv.aids", "A0000000031010,A0000000041010,A0000006581010")
                + ";FLOOR=" + state.get("emv.floorLimit", "0") + ";DEVICE=" + r.device.id;
        byte[] bytes = config.getBytes(StandardCharsets.US_ASCII);
        int size = r.get("maxmessagesize") != null ? Integer.parseInt(r.get("maxmessagesize")) : 128;
        List<String> chunks = new ArrayList<>();
        for (int i = 0; i < bytes.length; i += size) {
            chunks.add(ServerState.hex(Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + size))));
        }
        return m("Chunks", chunks);
    }

    // parsing helpers

    static double amount(String s) {
        try {
            return Double.parseDouble(s.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new ApiError(15, "Неверная сумма");
        }
    }

    /** DateSerializer form (Unix seconds or ms), or Date.toString() as RefundRequest sends it */
    static Date date(String s) {
        if (s == null || s.trim().length() == 0) {
            return new Date();
        }
        s = s.trim();
        if (s.matches("-?\\d+")) {
            long v = Long.parseLong(s);
            return new Date(Math.abs(v) < 100000000000L ? v * 1000 : v);
        }
        try {
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s.replaceAll("GMT (\\d)", "GMT+$1"));
        } catch (Exception e) {
            return new Date();
        }
    }

    private static String str(String s) {
        return s != null ? s : "";
    }

    private static Integer vat(Req r) {
        return r.get("valueaddedtaxrate") != null ? Integer.valueOf(r.get("valueaddedtaxrate")) : null;
    }

    static boolean isHex(String s) {
        return s.length() > 0 && s.length() % 2 == 0 && s.matches("[0-9A-Fa-f]+");
    }

    static String ascii(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new String(b, StandardCharsets.ISO_8859_1);
    }

    /**
     * Card number from reader data: EMV TLV (tag 5A or 57), a track (plain or hex of its text) or a bare PAN.
     * The decoded and the raw form value are both tried (tracks are sent unencoded by some requests).
     */
    static String pan(String value, String raw) {
        for (String v : new String[]{raw, value}) {
            if (v == null) {
                continue;
            }
            Map<String, String> tags = tlv(v);
            if (tags != null && (tags.containsKey("5A") || tags.containsKey("57"))) {
                String bcd = tags.containsKey("5A") ? tags.get("5A") : tags.get("57").split("[Dd=]")[0];
                return bcd.replaceAll("[Ff]+$", "");
            }
            String text = isHex(v) && ascii(v).matches("[\\x20-\\x7E]+") ? ascii(v) : v;
            Matcher m = Pattern.compile("(?<!\\d)\\d{13,19}(?!\\d)").matcher(text);
            if (m.find()) {
                return m.group();
            }
        }
        return null;
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // BER-TLV

    static String tlvItem(String tag, String valueHex) {
        int len = valueHex.length() / 2;
        return tag + (len < 0x80 ? String.format("%02X", len) : String.format("81%02X", len)) + valueHex;
    }

    /** First value of each tag (constructed tags are opened), null when the data is not TLV */
    static Map<String, String> tlv(String hex) {
        List<String[]> all = tlvAll(hex);
        if (all == null) {
            return null;
        }
        Map<String, String> tags = new HashMap<>();
        for (String[] t : all) {
            tags.putIfAbsent(t[0], t[1]);
        }
        return tags;
    }

    static List<String[]> tlvAll(String hex) {
        if (hex == null || !isHex(hex)) {
            return null;
        }
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        List<String[]> out = new ArrayList<>();
        return tlv(b, 0, b.length, out) ? out : null;
    }

    private static boolean tlv(byte[] b, int pos, int end, List<String[]> out) {
        while (pos < end) {
            if (b[pos] == 0 || b[pos] == (byte) 0xFF) {
                pos++;
                continue;
            }
            int tagStart = pos;
            boolean constructed = (b[pos] & 0x20) != 0;
            if ((b[pos++] & 0x1F) == 0x1F) {
                while (pos < end && (b[pos] & 0x80) != 0) {
                    pos++;
                }
                pos++;
            }
            if (pos >= end) {
                return false;
            }
            String tag = ServerState.hex(Arrays.copyOfRange(b, tagStart, pos));
            int len = b[pos++] & 0xFF;
            // A long-form length may take at most two bytes here (lengths up to 65535), though BER
            // allows up to 126 length bytes. A longer form makes tlvAll treat the whole value as
            // not TLV.
            if (len > 0x80) {
                int n = len & 0x7F;
                if (n > 2 || pos + n > end) {
                    return false;
                }
                len = 0;
                for (int i = 0; i < n; i++) {
                    len = (len << 8) | (b[pos++] & 0xFF);
                }
            } else if (len == 0x80) {
                // BER allows the indefinite length form for constructed values, but this parser
                // refuses it. Such data also counts as not TLV, so tlv() returns null for it.
                return false;
            }
            if (pos + len > end) {
                return false;
            }
            out.add(new String[]{tag, ServerState.hex(Arrays.copyOfRange(b, pos, pos + len))});
            if (constructed && !tlv(b, pos, pos + len, out)) {
                return false;
            }
            pos += len;
        }
        return true;
    }
}
