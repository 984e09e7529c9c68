/*
 * Binds the reply payload result_data to a map of string keys to string values.
 */
package com.zenraro.http.rs;

import java.util.HashMap;

public class WxPayInfoResult extends Result<HashMap<String, String>> {
}
