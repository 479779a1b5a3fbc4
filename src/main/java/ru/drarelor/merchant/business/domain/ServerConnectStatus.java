/*
 * Three-valued connection state; Unknown is the first constant, with ordinal zero.
 */
package ru.drarelor.merchant.business.domain;

public enum ServerConnectStatus {
  Unknown,
  Connected,
  Disconnected
}
