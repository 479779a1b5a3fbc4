/*
 * States between which SignatureActivity.changeState switches the visible screen boxes.
 */
package ru.drarelor.merchant.view.pages.bill.sign;

public enum SignatureState {
    singing, sending, resending, voiding, cancel
}
