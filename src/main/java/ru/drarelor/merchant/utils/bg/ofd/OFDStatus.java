/*
 * Maps the numeric OFD status codes to enum constants and caption strings. Jackson writes each
 * constant as its number through getValue and reads numbers back through fromInt.
 */
package ru.drarelor.merchant.utils.bg.ofd;

import android.content.Context;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

import ru.drarelor.merchant.R;

/**
 * Статус регистрации кассы в ОФД (код приходит с сервера и хранится в настройках)
 */
public enum OFDStatus {
    REGISTERED_UNDEFINED(-1, R.string.ofd_status_undefined),
    NOT_REQUIRED(0, R.string.ofd_status_not_required),
    NOT_REGISTERED(1, R.string.ofd_status_not_registered),
    IN_PROCESS(2, R.string.ofd_status_in_process),
    REGISTERED(3, R.string.ofd_status_registered);

    private int value;
    private int caption;

    OFDStatus(int value, int caption) {
        this.value = value;
        this.caption = caption;
    }

    @JsonValue
    public int getValue() {
        return value;
    }

    @JsonCreator
    public static OFDStatus fromInt(int value) {
        for (OFDStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        // Unknown codes, e.g. 7, fall back to REGISTERED_UNDEFINED rather than null, so callers
        // always get a constant.
        return REGISTERED_UNDEFINED;
    }

    public static String getCaption(Context context, OFDStatus status) {
        // A null status is shown with the undefined caption, so this never dereferences null.
        return context.getString((status != null ? status : REGISTERED_UNDEFINED).caption);
    }
}
