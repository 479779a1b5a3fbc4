/*
 * Maps the card type enum to display names, name strings, logo drawables and stored integer codes,
 * and detects the type from the leading digits of a card number. The four display names written by
 * toString ("Visa", "MasterCard", "Maestro", "Amex") are the same words fromString accepts,
 * ignoring case, so those types survive a round trip through text.
 */
package ru.drarelor.merchant.utils;

import ru.drarelor.merchant.R;
import ru.drarelor.merchant.business.domain.bill.CardType;

public class CardTypeConverter {
    public static String toString(CardType cardType){
        // Only visa, masterCard, maestro and americanExpress get a name of their own; every other
        // enum value, such as JCB or dinersClub, becomes "Unknown".
        String type = "";
        switch (cardType){
            case visa:
                type = "Visa";
                break;
            case masterCard:
                type = "MasterCard";
                break;
            case maestro:
                type = "Maestro";
                break;
            case americanExpress:
                type = "Amex";
                break;
            default:
                type = "Unknown";
        }
        return type;
    }
    public static CardType fromString(String cardType){
        // toLowerCase is called on the argument, so a null string throws NullPointerException. Any
        // text that is not one of the four names, including "Unknown", gives CardType.unknown.
        return "visa".equals(cardType.toLowerCase())?CardType.visa:
                "mastercard".equals(cardType.toLowerCase())?CardType.masterCard:
                        "maestro".equals(cardType.toLowerCase()) ? CardType.maestro:
                                "amex".equals(cardType.toLowerCase())?CardType.americanExpress:CardType.unknown;
    }
    public static int getImageResource(CardType cardType){
        switch (cardType){
            case visa:
                return R.drawable.visa_logo;
            case masterCard:
                return R.drawable.mc_logo;
            case maestro:
                return R.drawable.maestro_logo;
            case americanExpress:
                return R.drawable.amex_logo;
            default:
                // 0 is returned when there is no logo, so callers must treat 0 as "no image"
                // rather than as a resource id.
                return 0;
        }
    }
    public static CardType getType(String cc) {
        // The literal text "null" is rejected as well as a real null, and at least two characters
        // are needed for the two-digit prefix.
        if (cc == null || cc.length() < 2 || cc.equals("null")) {
            return CardType.unknown;
        }
        try {
            // A prefix that is not numeric, such as "x4", makes Integer.valueOf throw; the catch
            // below turns that into unknown.
            int firstTwo = Integer.valueOf(cc.substring(0, 2));
            int first = Integer.valueOf(cc.substring(0, 1));
            // The order of the checks matters. "35..." gives firstTwo 35, which matches none of
            // 34, 36, 37 or 38, so it reaches the first == 3 test and becomes JCB. "4111..." gives
            // 41, which falls through to first == 4 and becomes visa.
            if (firstTwo == 34 || firstTwo == 37) {
                return CardType.americanExpress;
            } else if (firstTwo == 36) {
                return CardType.dinersClub;
            } else if (firstTwo == 38) {
                return CardType.carteBlanche;
            } else if (firstTwo >= 51 && firstTwo <= 55) {
                return CardType.masterCard;
            } else if (firstTwo == 50 || firstTwo >= 56 && firstTwo <= 58 || firstTwo >= 60 && firstTwo <= 69) {
                return CardType.maestro;
            } else if (first == 3) {
                return CardType.JCB;
            } else if (first == 4) {
                return CardType.visa;
            }
        } catch (Exception ignored) {
        }

        return CardType.unknown;
    }
    public static CardType fromInt(int i){
        // Linear search comparing each constant's value() with the stored code; a code that
        // matches no constant gives unknown.
        for (CardType cardType: CardType.values())
        {
            if (cardType.value() == i)
            {
                return cardType;
            }
        }
        return CardType.unknown;
    }
}
