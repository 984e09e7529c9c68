/*
 * Binds the reply payload result_data to a list of Gift objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.Gift;

import java.util.ArrayList;

public class GiftResultList extends Result<ArrayList<Gift>> {
}
