/*
 * Binds the reply payload result_data to a list of Tag objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.Tag;

import java.util.ArrayList;

public class RecommentTagResultList extends Result<ArrayList<Tag>> {
}
