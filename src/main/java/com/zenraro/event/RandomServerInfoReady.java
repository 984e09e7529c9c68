/*
 * Empty marker class with no fields; only its type distinguishes it.
 */
package com.zenraro.event;

public class RandomServerInfoReady {

}
