/*
 * Single no-argument callback with no result, whose body callers supply.
 */
package ru.drarelor.merchant.business.services;

public interface PostExecute {
    public void execute();
}
