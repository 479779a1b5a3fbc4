/*
 * Lets a screen report whether an operation is in progress; AActivity answers false by default.
 */
package ru.drarelor.merchant.view;

public interface IActivity {
    boolean isInProgress();
}
