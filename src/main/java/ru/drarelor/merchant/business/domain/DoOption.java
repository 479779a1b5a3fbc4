/*
 * Def.defaults sets fiscalization to Undefined.
 */
package ru.drarelor.merchant.business.domain;

public enum DoOption {
    Undefined, Do, DoNot
}
