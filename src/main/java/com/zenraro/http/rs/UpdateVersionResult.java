/*
 * Binds the reply payload result_data to a single VersionInfo object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.VersionInfo;

public class UpdateVersionResult extends Result<VersionInfo> {
}
