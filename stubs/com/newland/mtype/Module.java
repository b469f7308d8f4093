/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * Module: a module of the reader.
 */
package com.newland.mtype;

public interface Module {
}
