/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * EmvControllerListener: payment-card (EMV) listener type; the app only extends it.
 */
package com.newland.mtype.module.common.emv;

public interface EmvControllerListener {
}
