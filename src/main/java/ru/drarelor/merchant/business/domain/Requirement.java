/*
 * Three-level flag: optional, mandatory or unavailable.
 */
package ru.drarelor.merchant.business.domain;

public enum Requirement {
    Optional, Mandatory, Unavailable
}
