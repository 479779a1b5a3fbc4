/*
 * Lists the supported device models, each with a stored ID, a display name and the fully qualified
 * name of its manager class. fromId maps a saved ID back to a constant, WISEPAD is the one model
 * treated as a non-printer, and the two switch methods pick string resources per model.
 */
package ru.drarelor.lib.print.config;

import ru.drarelor.lib.print.R;

public enum DeviceModel {
    ATOL("atol", "Atol", "ru.fprint11ptk.lib.PrinterManager"),
    SHTRIH("shtrih", "Shtrih", "ru.drarelor.shtrih.lib.PrinterManager"),
    DPP250("dpp250", "Dpp-250", "ru.dallavio.lib.PrinterManager"),
    WISEPAD("wisepad", "WisePad", "ru.allelix.wisepad.DeviceManager"),
    ;

    private final String id;
    private final String name;
    private final String className;

    DeviceModel(String id, String name, String className) {
        this.id = id;
        this.name = name;
        this.className = className;
    }

    public String value() {
        return this.id;
    }

    public String getId() {
        return this.value();
    }

    public String getName() {
        return this.name;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Matches the ID exactly and case-sensitively, so "atol" yields ATOL but "Atol" yields null,
     * as do null, empty or unknown input.
     */
    public static DeviceModel fromId(String v) {
        if (v != null && v.length() > 0) {
            for (DeviceModel c : DeviceModel.values()) {
                if (c.getId().equals(v)) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Only WISEPAD returns false, and DeviceSettings uses this to choose between the reader and
     * printer preference keys.
     */
    public boolean isPrinter() {
        return !this.equals(WISEPAD);
    }

    public int getSuccessMessageResId() {
        int resId;
        switch (this) {
            case WISEPAD:
                resId = R.string.reader_setup;
                break;
            case ATOL:
            case SHTRIH:
                resId = R.string.fp_setup;
                break;
            case DPP250:
                resId = R.string.printer_setup;
                break;
            default:
                resId = R.string.device_setup;
                break;
        }
        return resId;
    }

    public int getTitleActivityResId() {
        int resId;
        switch (this) {
            case WISEPAD:
                resId = R.string.connect_reader_short;
                break;
            case ATOL:
            case SHTRIH:
                resId = R.string.connect_ecr_short;
                break;
            case DPP250:
                resId = R.string.connect_printer_short;
                break;
            // Falls back to the same title as ATOL and SHTRIH.
            default:
                resId = R.string.connect_ecr_short;
                break;
        }
        return resId;
    }
}
