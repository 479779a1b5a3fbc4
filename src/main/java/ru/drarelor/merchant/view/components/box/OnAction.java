/*
 * Callback that receives a confirmed value, such as the address EmailBox passes on Enter.
 */
package ru.drarelor.merchant.view.components.box;

public abstract class OnAction {
    public abstract void onExecute(String value);
}
