/*
 * Leaves result_data typed as Object, so no payload shape is fixed.
 */
package com.zenraro.http.rs;

public class SimpleResult extends Result<Object> {
}
