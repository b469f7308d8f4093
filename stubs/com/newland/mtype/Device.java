/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * Device: the connected reader, which hands out its modules.
 */
package com.newland.mtype;

public interface Device {

    Module getStandardModule(ModuleType type);
}
