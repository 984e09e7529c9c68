/*
 * Binds the reply payload result_data to a list of PayPriceOption entries.
 */
package com.zenraro.http.rs;

import com.zenraro.model.PayPriceOption;

import java.util.ArrayList;

public class RechargeTypeResultList extends Result<ArrayList<PayPriceOption>> {
}
