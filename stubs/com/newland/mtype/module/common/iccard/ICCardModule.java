/*
 * Stand-in for the Newland ME3x card-reader SDK (a device SDK, not available here); simulated reader.
 * ICCardModule: power a card up or down and exchange pseudo-APDUs with it.
 * Replies are the data followed by the status word (90 00 on success).
 */
package com.newland.mtype.module.common.iccard;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

public interface ICCardModule extends Module {

    byte[] powerOn(ICCardSlot slot, ICCardType type);

    void powerOff(ICCardSlot slot, ICCardType type);

    byte[] call(ICCardSlot slot, ICCardType type, byte[] req, long timeout, TimeUnit unit);
}
