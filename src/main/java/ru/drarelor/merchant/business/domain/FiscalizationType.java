/*
 * Fiscalization modes, each with a numeric wire id and a display string resource. Jackson writes a
 * constant as its id through value() and reads it back through fromString. fromString also accepts
 * constant names and printer model ids.
 */
package ru.drarelor.merchant.business.domain;

import android.content.Context;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonValue;

import ru.drarelor.merchant.R;

/** Способ фискализации: нет, фискальный принтер (Атол, Штрих), ОФД (DPP-250) */
public enum FiscalizationType {
    NUN(0, R.string.nun),
    FP(1, R.string.fp),
    OFD(2, R.string.ofd);

    private final int id;
    private final int textId;

    FiscalizationType(int id, int textId) {
        this.id = id;
        this.textId = textId;
    }

    @JsonValue
    public int value() {
        return id;
    }

    public String toString(Context context) {
        return context.getString(textId);
    }

    /** Имя константы, значение или id модели принтера (DeviceModel.getId()) */
    @JsonCreator
    public static FiscalizationType fromString(String str) {
        if (str == null)
            return NUN;
        for (FiscalizationType type : values()) {
            if (type.name().equalsIgnoreCase(str) || String.valueOf(type.id).equals(str))
                return type;
        }
        if ("atol".equals(str) || "shtrih".equals(str))
            return FP;
        if ("dpp250".equals(str))
            return OFD;
        return NUN;
    }
}
