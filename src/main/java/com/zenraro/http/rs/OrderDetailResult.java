/*
 * Binds the reply payload result_data to a single OrderRecord object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.OrderRecord;

public class OrderDetailResult extends Result<OrderRecord> {
}
