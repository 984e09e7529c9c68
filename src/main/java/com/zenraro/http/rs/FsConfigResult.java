package com.zenraro.http.rs;

import com.norrofen.model.NorroFenConfig;

/**
 * Typed response wrapper whose payload is the NorroFenConfig object.
 */
public class FsConfigResult extends Result<NorroFenConfig> {
}
