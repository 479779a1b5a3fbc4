/*
 * Stand-in for the bank card and the headset jack the card readers sit on. There is no card and no reader here:
 * the phone stand-in plugs the reader in ("plug"/"unplug") and presents a card ("swipe <track 2>", "chip <PAN>");
 * the reader SDK stand-ins (Datecs AudioReader, BBPOS EmvSwipe) take the card from here.
 */
package ru.drarelor.merchant.stub.card;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class CardSlot {

    public static final class Card {
        public final boolean chip;
        /** track 2 of a swiped card, or the PAN of a chip card */
        public final String data;

        Card(boolean chip, String data) {
            this.chip = chip;
            this.data = data;
        }

        public String pan() {
            int sep = data.indexOf('=');
            return chip ? data : data.substring(data.startsWith(";") ? 1 : 0, sep < 0 ? data.length() : sep);
        }
    }

    private static final LinkedBlockingQueue<Card> cards = new LinkedBlockingQueue<Card>();
    private static volatile boolean plugged;

    private CardSlot() {
    }

    public static boolean isPlugged() {
        return plugged;
    }

    public static void setPlugged(boolean value) {
        plugged = value;
    }

    public static void swipe(String track2) {
        cards.add(new Card(false, track2));
    }

    public static void chip(String pan) {
        cards.add(new Card(true, pan));
    }

    /** waits up to timeoutMs for a card; null when none came */
    public static Card take(long timeoutMs) {
        try {
            return cards.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    public static void clear() {
        cards.clear();
    }
}
