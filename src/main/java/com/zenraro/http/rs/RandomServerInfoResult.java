/*
 * Binds the reply payload result_data to a single RandomServerInfo object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.RandomServerInfo;

public class RandomServerInfoResult extends Result<RandomServerInfo> {
}
