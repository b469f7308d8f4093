/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * ICCardType: the memory cards the simulated reader handles.
 */
package com.newland.mtype.module.common.iccard;

public enum ICCardType {
    SLE44X2, AT88SC102
}
