/*
 * Callback with no arguments, fired when a watched input changes into or stays in a valid state.
 */
package ru.drarelor.merchant.view.components.box;

public abstract class OnChange {
    public abstract void change();
}
