/*
 * Result type fixed to an AliUploadSign payload, giving parsers a concrete class.
 */
package com.zenraro.http;

import com.zenraro.http.rs.Result;

public class AliUploadSignResult extends Result<AliUploadSign> {
}
