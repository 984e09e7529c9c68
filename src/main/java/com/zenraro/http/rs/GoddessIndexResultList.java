/*
 * Binds the reply payload result_data to a list of GoddessPhoto objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.GoddessPhoto;

import java.util.ArrayList;

public class GoddessIndexResultList extends Result<ArrayList<GoddessPhoto>> {
}
