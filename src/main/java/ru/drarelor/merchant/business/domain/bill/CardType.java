package ru.drarelor.merchant.business.domain.bill;

import org.codehaus.jackson.annotate.JsonValue;

// 0 Visa, 1 MasterCard, 2 Maestro 3 AmericanExpress, 4 DinersClub,
// 5 Discover, 6 CarteBlanche 7 EnRoute JCB(8), -1 Unknown
public enum CardType {
    visa(0), masterCard(1), maestro(2), americanExpress(3), dinersClub(4), discover(5), carteBlanche(6), enRoute(7), JCB(8), unknown(-1);
    private int id;
    CardType(int id) { this.id = id; }
    /**
     * Serialized as its numeric id rather than its name, for example JCB becomes 8 and unknown -1.
     */
    @JsonValue public int value() { return id; }
}
