/*
 * Defines the known setting kinds as shared static instances, each a name string plus a default
 * on/off value, used the way an enum would be.
 */
package ru.drarelor.merchant.business.domain.settings;

public class SettingType {

    /**
     * Key text for the setting, exposed read-only through getType.
     */
    private String type;
    /**
     * Default checked state; only save_desc, reader_type, lock_screen and print_terminal_receipt
     * start as true, and the other twenty start as false.
     */
    private boolean defaultValue;

    public int code;

    /**
     * The constants are public static but not final, so any code can replace one; equals is not
     * overridden, so two instances built with the same name and default are still unequal, and
     * comparisons should use these shared objects.
     */
    public static SettingType undefined = new SettingType("undefined", false);
    public static SettingType pin = new SettingType("pin", false);
    public static SettingType activation = new SettingType("activation", false);
    public static SettingType save_desc = new SettingType("save_desc", true);
    public static SettingType reader_type = new SettingType("reader_type", true);
    public static SettingType init_reader = new SettingType("init_reader", false);
    public static SettingType connect_reader = new SettingType("connect_reader", false);
    public static SettingType disconnect_reader = new SettingType("disconnect_reader", false);
    public static SettingType close_session = new SettingType("close_session", false);
    public static SettingType close_session_ofd = new SettingType("close_session_ofd", false);
    public static SettingType print_x_report = new SettingType("print_x_report", false);
    public static SettingType connect_ecr = new SettingType("connect_ecr", false);
    public static SettingType disconnect_ecr = new SettingType("disconnect_ecr", false);
    public static SettingType connect_dpp250 = new SettingType("connect_dpp250", false);
    public static SettingType disconnect_dpp250 = new SettingType("disconnect_dpp250", false);
    public static SettingType use_cash_register = new SettingType("use_cash_register", false);
    public static SettingType cash_payment = new SettingType("cash_payment", false);
    public static SettingType ofd_status = new SettingType("ofd_status", false);
    public static SettingType delayed_signature_status = new SettingType("delayed_signature_status", false);
    public static SettingType off_line_mode_status = new SettingType("off_line_mode_status", false);
    public static SettingType lock_screen = new SettingType("lock_screen", true);
    public static SettingType history_shift = new SettingType("history_shift", false);
    public static SettingType battery_level = new SettingType("battery_level", false);
    public static SettingType print_terminal_receipt = new SettingType("print_terminal_receipt", true);

    public String getType() {
        return type;
    }

    public boolean getDefaultValue() {
        return defaultValue;
    }

    /**
     * Public, so callers can create kinds beyond the listed constants; the constructor never sets
     * code, which stays 0.
     */
    public SettingType(String initType, boolean initDefaultValue) {
        this.type = initType;
        this.defaultValue = initDefaultValue;
    }

}
