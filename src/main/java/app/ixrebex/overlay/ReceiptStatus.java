/*
 * Separates a received result from one not received and from one never tested.
 */
package app.ixrebex.overlay;

public enum ReceiptStatus {
  RECEIVED, NOT_RECEIVED, NOT_TESTED
}
