/*
 * Empty interface; NgnUtils.startCallListener stores an instance of it but never calls any method
 * on it.
 */
package com.zenraro.ngn;

public interface IInCallListener {

}
