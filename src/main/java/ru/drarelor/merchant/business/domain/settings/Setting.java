/*
 * Pairs a setting type with a display title and checked state.
 */
package ru.drarelor.merchant.business.domain.settings;

public class Setting {

    public SettingType type;
    public String title;
    public boolean checked;

}
