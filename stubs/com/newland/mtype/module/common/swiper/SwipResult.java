/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * SwipResult: magnetic-stripe result type; the app only names it.
 */
package com.newland.mtype.module.common.swiper;

public class SwipResult {
}
