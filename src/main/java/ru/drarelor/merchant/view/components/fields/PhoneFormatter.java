package ru.drarelor.merchant.view.components.fields;

/**
 * Форматирование номера телефона для показа: 79161234567 -> +7 (916) 123-45-67
 */
public class PhoneFormatter {

    public static String format(String phone) {
        if (phone == null) {
            return null;
        }
        String digits = phone.replaceAll("[^0-9]", "");
        if (digits.length() != 11) {
            return phone;
        }
        String prefix = digits.charAt(0) == '8' ? "8" : "+" + digits.charAt(0);
        return prefix + " (" + digits.substring(1, 4) + ") " + digits.substring(4, 7) + "-"
                + digits.substring(7, 9) + "-" + digits.substring(9, 11);
    }
}
