/*
 * Def.defaults starts the fiscal device and the printer at NotConfigured.
 */
package ru.drarelor.merchant.business.domain;

public enum ConfigureResult {
    Configured, NotConfigured
}
