/*
 * Callback that reports whether the reader dongle is plugged in.
 */
package ru.drarelor.merchant.view.pages.reader;

public interface ICardReader {
    void setDongleReady(boolean state);
}
