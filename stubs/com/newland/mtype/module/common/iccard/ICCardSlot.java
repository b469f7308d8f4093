/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * ICCardSlot: the reader's contact card slot.
 */
package com.newland.mtype.module.common.iccard;

public enum ICCardSlot {
    IC1
}
