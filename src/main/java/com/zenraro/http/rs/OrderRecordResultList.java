/*
 * Binds the reply payload result_data to a list of OrderRecord objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.OrderRecord;

import java.util.ArrayList;

public class OrderRecordResultList extends Result<ArrayList<OrderRecord>> {
}
