/*
 * Three-state flag in which Undefined is kept apart from Enabled and Disabled.
 */
package ru.drarelor.merchant.business.domain;

public enum EnableStatus {
    Undefined, Enabled, Disabled
}
