/*
 * Fixed set of result codes, each paired with a string resource and a Russian default text, plus
 * derived results that carry their own text. Each predefined constant adds itself to a static list
 * while it is built, and getResult looks codes up there, falling back to unknown_error. Codes from
 * the server or the caller become new non-predefined copies with custom text. Equality compares
 * only the code, so these copies equal their constant. getText(Context) and getAER prefer the
 * custom text and otherwise use the resource or the default text.
 */
package ru.drarelor.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.drarelor.merchant.R;

/**
 * Результат операции: код (возвращается вызывающему приложению и приходит от сервера) и текст.
 */
public class APIResult {

    /**
     * Must stay above the constants: static fields initialise in source order and each constant's
     * constructor adds itself here, so if this were declared below them it would still be null
     * while they are built.
     */
    private static final List<APIResult> values = new ArrayList<APIResult>();

    /**
     * Code 0 also serves as the fallback for any code that has no constant.
     */
    public static final APIResult unknown_error = new APIResult(0, R.string.unknown_error, "Неизвестная ошибка");
    public static final APIResult success = new APIResult(1, R.string.success, "Успешно");
    public static final APIResult success_activation = new APIResult(2, R.string.success_activation, "Активация выполнена");
    public static final APIResult success_put_to_queue = new APIResult(3, R.string.success_put_to_queue, "Поставлено в очередь на отправку");
    public static final APIResult success_config_reader = new APIResult(4, R.string.success_config_reader, "Ридер настроен");
    public static final APIResult network_is_available = new APIResult(5, R.string.network_is_available, "Сеть доступна");
    public static final APIResult network_is_not_available = new APIResult(6, R.string.network_is_not_available, "Сеть недоступна");
    public static final APIResult connection_timeout = new APIResult(7, R.string.connection_timeout, "Превышено время ожидания ответа сервера");
    public static final APIResult server_parser_error = new APIResult(8, R.string.server_parser_error, "Ошибка разбора ответа сервера");
    public static final APIResult system_service_error = new APIResult(9, R.string.system_service_error, "Ошибка системной службы");
    public static final APIResult need_activation = new APIResult(10, R.string.need_activation, "Требуется активация");
    public static final APIResult need_reactivation = new APIResult(11, R.string.need_reactivation, "Требуется повторная активация");
    public static final APIResult pin_wrong = new APIResult(12, R.string.pin_wrong, "Неверный ПИН-код");
    public static final APIResult pin_verified = new APIResult(13, R.string.pin_verified, "ПИН-код подтверждён");
    public static final APIResult enter_package_name = new APIResult(14, R.string.enter_package_name, "Не указано имя пакета");
    public static final APIResult enter_amount = new APIResult(15, R.string.enter_amount, "Введите сумму");
    public static final APIResult enter_desc = new APIResult(16, R.string.enter_desc, "Введите описание");
    public static final APIResult enter_phone_number = new APIResult(17, R.string.enter_phone_number, "Введите номер телефона");
    public static final APIResult enter_email = new APIResult(18, R.string.enter_email, "Введите e-mail");
    public static final APIResult error_not_enough_parameters = new APIResult(19, R.string.error_not_enough_parameters, "Недостаточно параметров");
    public static final APIResult server_error = new APIResult(20, R.string.server_error, "Ошибка сервера");
    public static final APIResult cash_payment_not_available = new APIResult(21, R.string.cash_payment_not_available, "Оплата наличными недоступна");
    public static final APIResult cancel_activation = new APIResult(22, R.string.cancel_activation, "Активация отменена");
    public static final APIResult cancel_operation = new APIResult(23, R.string.cancel_operation, "Операция отменена");
    public static final APIResult back = new APIResult(24, R.string.back, "Назад");
    public static final APIResult try_payment_again = new APIResult(25, R.string.try_payment_again, "Повторите платёж");
    public static final APIResult waiting_timeout = new APIResult(26, R.string.waiting_timeout, "Время ожидания истекло");
    public static final APIResult payment_canceled = new APIResult(27, R.string.payment_canceled, "Платёж отменён");
    public static final APIResult payment_canceled_still_5_minutes = new APIResult(28, R.string.payment_canceled_still_5_minutes, "Платёж отменён, повторите через 5 минут");
    public static final APIResult payment_not_confirmed = new APIResult(29, R.string.payment_not_confirmed, "Платёж не подтверждён");
    public static final APIResult payment_cannot_processing = new APIResult(30, R.string.payment_cannot_processing, "Платёж не может быть обработан");
    /**
     * Has the same default text as code 30 but a different code, so getResult(30) and
     * getResult(31) return different objects that are not equal.
     */
    public static final APIResult payment_cannot_processing2 = new APIResult(31, R.string.payment_cannot_processing2, "Платёж не может быть обработан");
    public static final APIResult payment_limited = new APIResult(32, R.string.payment_limited, "Превышен лимит платежа");
    public static final APIResult payment_month_limited = new APIResult(33, R.string.payment_month_limited, "Превышен месячный лимит платежей");
    public static final APIResult payment_repeated_see_in_history = new APIResult(34, R.string.payment_repeated_see_in_history, "Повторный платёж, смотрите историю");
    public static final APIResult card_blocked = new APIResult(35, R.string.card_blocked, "Карта заблокирована");
    public static final APIResult plug_card_by_chip = new APIResult(36, R.string.plug_card_by_chip, "Вставьте карту чипом");
    public static final APIResult transaction_aborted_by_card = new APIResult(37, R.string.transaction_aborted_by_card, "Операция прервана картой");
    public static final APIResult reader_not_init = new APIResult(38, R.string.reader_not_init, "Ридер не инициализирован");
    public static final APIResult reader_not_identify = new APIResult(39, R.string.reader_not_identify, "Ридер не опознан");
    public static final APIResult reader_blocked = new APIResult(40, R.string.reader_blocked, "Ридер заблокирован");
    public static final APIResult error_config_reader = new APIResult(41, R.string.error_config_reader, "Ошибка настройки ридера");
    public static final APIResult error_reader_testing = new APIResult(42, R.string.error_reader_testing, "Ошибка проверки ридера");
    public static final APIResult sign_timeout_payment_canceled = new APIResult(43, R.string.sign_timeout_payment_canceled, "Время подписи истекло, платёж отменён");
    public static final APIResult wrong_payment_status = new APIResult(44, R.string.wrong_payment_status, "Неверный статус платежа");
    public static final APIResult cannot_make_refund = new APIResult(45, R.string.cannot_make_refund, "Возврат невозможен");
    public static final APIResult not_enough_money = new APIResult(46, R.string.not_enough_money, "Недостаточно средств");
    public static final APIResult dont_use_card = new APIResult(47, R.string.dont_use_card, "Карта не может быть использована");
    public static final APIResult card_of_foreign_banks_not_accepted = new APIResult(48, R.string.card_of_foreign_banks_not_accepted, "Карты иностранных банков не принимаются");
    public static final APIResult country_of_banks_undefined = new APIResult(49, R.string.country_of_banks_undefined, "Страна банка не определена");
    public static final APIResult exceeded_limit_of_sum_payment = new APIResult(50, R.string.exceeded_limit_of_sum_payment, "Превышен лимит суммы платежа");
    public static final APIResult exceeded_limit_frequency_of_successful_payments = new APIResult(51, R.string.exceeded_limit_frequency_of_successful_payments, "Превышен лимит частоты успешных платежей");
    public static final APIResult merchant_payment_locked = new APIResult(52, R.string.merchant_payment_locked, "Платежи продавца заблокированы");
    public static final APIResult hang_up_connection = new APIResult(53, R.string.hang_up_connection, "Соединение разорвано");
    public static final APIResult device_busy_or_disabled = new APIResult(54, R.string.device_busy_or_disabled, "Устройство занято или отключено");
    public static final APIResult delay_signature_is_disabled = new APIResult(55, R.string.delay_signature_is_disabled, "Отложенная подпись отключена");

    /**
     * The constants use codes 0 to 55 with no gaps or repeats, so each of these codes maps to
     * exactly one constant.
     */
    public final int code;
    public final int textId;
    /** Текст по умолчанию, когда нет Context (getAER) */
    private final String message;
    /**
     * True only for the registered constants. setText does nothing on them, so the shared objects
     * never take on a caller's text.
     */
    private final boolean predefined;
    /**
     * Always null on predefined constants; derived results may hold null as well.
     */
    private String text;

    /**
     * Used only by the constants; it marks each one predefined and appends it to values.
     */
    private APIResult(int code, int textId, String message) {
        this.code = code;
        this.textId = textId;
        this.message = message;
        this.predefined = true;
        values.add(this);
    }

    /**
     * Copies the code, resource and default text from base, but the result is neither predefined
     * nor registered, so getResult never returns it.
     */
    private APIResult(APIResult base, String text) {
        this.code = base.code;
        this.textId = base.textId;
        this.message = base.message;
        this.predefined = false;
        this.text = text;
    }

    /**
     * Looks the code up first. new APIResult(20, "Timeout") gets code 20 and server_error's
     * resource with the text "Timeout", while new APIResult(999, "x") falls back to unknown_error
     * and gets code 0.
     */
    public APIResult(int code, String text) {
        this(getResult(code), text);
    }

    public APIResult copy() {
        // On a constant the text is null, so the copy starts without text but, being
        // non-predefined, accepts setText.
        return new APIResult(this, text);
    }

    public String getText() {
        // Returns only the custom text, which is null for constants; getText(Context) adds the
        // resource fallback.
        return text;
    }

    public void setText(String text) {
        if (!predefined) {
            this.text = text;
        }
    }

    public String getText(Context context) {
        // pin_wrong.getText(ctx) gives the pin_wrong resource string, while a copy holding the
        // text "Bad PIN" returns "Bad PIN".
        return text != null ? text : context.getString(textId);
    }

    public APIErrorResult getAER() {
        // With no Context available, the built-in default text takes the place of the resource, so
        // pin_wrong.getAER() carries code 12 with its default message.
        return new APIErrorResult(code, text != null ? text : message);
    }

    public static APIResult getResult(int code) {
        // Scans linearly in registration order and returns the first match; an unknown code such
        // as 99 returns unknown_error.
        for (APIResult r : values) {
            if (r.code == code) {
                return r;
            }
        }
        return unknown_error;
    }

    public static APIResult getResultByServerCode(int serverCode, String text) {
        // Works the same as the public two-argument constructor: it builds a new non-predefined
        // result carrying the server's text.
        return new APIResult(getResult(serverCode), text);
    }

    @Override
    public boolean equals(Object o) {
        // Compares codes only, so a copy with custom text equals its constant, and a derived
        // result for an unknown code equals unknown_error.
        return o instanceof APIResult && ((APIResult) o).code == code;
    }

    @Override
    public int hashCode() {
        // The code serves as the hash so that it matches equals.
        return code;
    }

    @Override
    public String toString() {
        // Shows the custom text if one is set and the default message otherwise, for example
        // "APIResult{1:Успешно}".
        return "APIResult{" + code + ":" + (text != null ? text : message) + '}';
    }
}
