/*
 * Signature requirement with a third Unknown value besides Required and NotRequired.
 */
package ru.drarelor.merchant.business.domain;

public enum SignatureRequirement {
    Unknown,
    Required,
    NotRequired
}
