/*
 * Subclasses the Agora RTC Constants, so its static constants are reachable through AVConstants.
 */
package com.zenraro.av;

import io.agora.rtc.Constants;

public class AVConstants extends Constants {

}
