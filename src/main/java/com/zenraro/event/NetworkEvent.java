/*
 * Empty event class; only its type carries any information.
 */
package com.zenraro.event;

public class NetworkEvent {
}
