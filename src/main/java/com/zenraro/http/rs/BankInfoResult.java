/*
 * Binds the reply payload result_data to a single BankInfo object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.BankInfo;

public class BankInfoResult extends Result<BankInfo> {
}
