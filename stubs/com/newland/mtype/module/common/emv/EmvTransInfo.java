/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * EmvTransInfo: payment-card (EMV) result type; the app only names it.
 */
package com.newland.mtype.module.common.emv;

public class EmvTransInfo {
}
