/*
 * Tax regime codes 1 to 3, written to JSON as bare numbers and shown to users through localized
 * strings.
 */
package ru.drarelor.merchant.business.domain.print;

import android.content.Context;

import org.codehaus.jackson.annotate.JsonValue;

import ru.drarelor.merchant.R;

/*
1 – УСН
2 – ОСН
3 – ЕНВД
 */
public enum VatType {
    USN(1),
    OSN(2),
    ENVD(3);

    private int id;

    VatType(int id){
        this.id = id;
    }

    @JsonValue
    public int value(){
        return id;
    }

    /**
     * Matches by numeric code, not by constant name: type 2 returns the OSN string, and any code
     * outside 1 to 3 returns null, so callers must handle null.
     */
    public static String valueOf(final Context context, int type) {
        return type == USN.value() ? context.getString(R.string.USN) :
                type == OSN.value() ? context.getString(R.string.OSN) :
                type == ENVD.value() ? context.getString(R.string.ENVD) :
                null;
    }
}
