package ru.drarelor.merchant.business.domain.print;

/*
1, 2 - продажа; 3..6 - возвраты и отмены (так их различает принтер); 7 - чек терминала
 */
public enum ReceiptType {
    card(1),
    cash(2),
    refundCard(3),
    refundCash(4),
    voidCard(5),
    voidCash(6),
    terminal(7);

    private int id;

    ReceiptType(int id) {
        this.id = id;
    }

    /**
     * The numeric code runs 1..7 and is not the ordinal, which runs 0..6.
     */
    public int value() {
        return id;
    }
}
