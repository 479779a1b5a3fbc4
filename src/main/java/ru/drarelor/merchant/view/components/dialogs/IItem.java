/*
 * An entry for a selection dialog: a numeric id and display text.
 */
package ru.drarelor.merchant.view.components.dialogs;

public interface IItem {
   int getId();
   String getText();
}
