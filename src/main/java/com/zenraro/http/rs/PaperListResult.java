/*
 * Binds the reply payload result_data to a list of PaperRecorder objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.PaperRecorder;

import java.util.ArrayList;

public class PaperListResult extends Result<ArrayList<PaperRecorder>> {
}
