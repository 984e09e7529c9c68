/*
 * An empty subclass of the Agora event handler: callers override whichever callbacks AVManagerImpl
 * forwards to them.
 */
package com.zenraro.av;

import io.agora.rtc.IRtcEngineEventHandler;

public class AVEventListener extends IRtcEngineEventHandler {
}
