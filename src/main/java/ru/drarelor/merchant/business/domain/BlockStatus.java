/*
 * Def.defaults sets both card and cash blocks to Unknown.
 */
package ru.drarelor.merchant.business.domain;

public enum BlockStatus {
    Unknown, Allowed, Blocked
}
