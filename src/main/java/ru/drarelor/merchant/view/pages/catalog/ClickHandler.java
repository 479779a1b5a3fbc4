/*
 * Callback type whose Check(id) the catalog screen implements to confirm and delete that entry.
 */
package ru.drarelor.merchant.view.pages.catalog;

public abstract class ClickHandler {
    public abstract void Check(long id);
}
