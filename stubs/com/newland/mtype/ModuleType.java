/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * ModuleType: the reader modules the app uses (the contact IC card module).
 */
package com.newland.mtype;

public enum ModuleType {
    COMMON_ICCARD
}
