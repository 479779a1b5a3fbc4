/*
 * Replaces every invisible or unassigned code point in a string with '?' and copies all other code
 * points unchanged.
 */
package ru.drarelor.lib.print.utils;

public class StringUtils {

    /**
     * A null argument throws NullPointerException at the first length call, and an empty string
     * returns an empty string.
     */
    public static String cleanString(String what) {
        final StringBuilder newString = new StringBuilder(what.length());
        // Steps by code point rather than by char, so a valid surrogate pair such as an emoji is
        // copied whole, while a lone surrogate falls into the SURROGATE case and becomes '?'.
        for (int offset = 0; offset < what.length();) {
            final int codePoint = what.codePointAt(offset);

            // Replace invisible control characters and unused code points
            switch (Character.getType(codePoint)) {
                case Character.CONTROL:     // \p{Cc}
                case Character.FORMAT:      // \p{Cf}
                case Character.PRIVATE_USE: // \p{Co}
                case Character.SURROGATE:   // \p{Cs}
                case Character.UNASSIGNED:  // \p{Cn}
                    newString.append('?');
                    break;
                default:
                    newString.append(Character.toChars(codePoint));
                    break;
            }
            offset += Character.charCount(codePoint);
        }
        return newString.toString();
    }
}
