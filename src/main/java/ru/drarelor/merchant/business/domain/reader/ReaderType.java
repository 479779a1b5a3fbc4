/*
 * Supported card readers, each with a numeric id, a drawable and a string label; ids map back to
 * constants by a linear search that falls back to undefined.
 */
package ru.drarelor.merchant.business.domain.reader;

import ru.drarelor.merchant.R;

public enum ReaderType {
    undefined(-1),
    @Deprecated
    iMagPay(0),
    @Deprecated
    kmReader(1),
    Datex_drd50(2),
    BBpos_EmvSwipe(5),
    BBpos_WisePad(6);
    /**
     * Ids are not contiguous: 3 and 4 are unused, and -1 marks the fallback constant.
     */
    private final int id;

    ReaderType(int id) {
        this.id = id;
    }

    public int value() {
        return id;
    }

    /**
     * Returns a drawable resource id; undefined has no case of its own and takes the default logo.
     */
    public int image() {
        int reader_imag;
        switch (this) {
            case iMagPay:
                reader_imag = R.drawable.reader_imag;
                break;
            case kmReader:
                reader_imag = R.drawable.reader_kmreader;
                break;
            case Datex_drd50:
                reader_imag = R.drawable.reader_drd50;
                break;
            case BBpos_EmvSwipe:
                reader_imag = R.drawable.bbpos_emv_swipe;
                break;
            case BBpos_WisePad:
                reader_imag = R.drawable.pin_pad;
                break;
            default:
                reader_imag = R.drawable.logo_white;
        }
        return reader_imag;
    }

    /**
     * Same case layout as image(), with undefined falling through to the unknown label; both
     * switches need a case when a reader is added.
     */
    public int label() {
        int label;
        switch (this) {
            case iMagPay:
                label = R.string.reader_imag;
                break;
            case kmReader:
                label = R.string.reader_kmreader;
                break;
            case Datex_drd50:
                label = R.string.reader_drd50;
                break;
            case BBpos_EmvSwipe:
                label = R.string.bbpos_emv_swipe;
                break;
            case BBpos_WisePad:
                label = R.string.pin_pad;
                break;
            default:
                label = R.string.unknown;
        }
        return label;
    }

    /**
     * Overloads the built-in valueOf(String): valueOf(5) returns BBpos_EmvSwipe, the deprecated
     * ids 0 and 1 still resolve, and an unmatched value such as 3 returns undefined rather than
     * null.
     */
    public static ReaderType valueOf(int type) {
        for (ReaderType reader : ReaderType.values()) {
            if (reader.value() == type)
                return reader;
        }
        return undefined;
    }
}
