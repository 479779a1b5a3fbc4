/*
 * Two application modes, with a tolerant parser that lower-cases the input and falls back to
 * standard.
 */
package ru.drarelor.merchant;

public enum AppMode {
    standard
    , emergency
          ;

    public static AppMode fromString(String str) {
        if(str != null) {
            try {
                // For example, "EMERGENCY" becomes "emergency" and matches; null or "other"
                // returns standard.
                return AppMode.valueOf(str.toLowerCase());
            } catch (IllegalArgumentException ex) {
                // unknown mode falls back to standard
            }
        }
        return standard;
    }
}
