/*
 * Binds the reply payload result_data to a list of Comment objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.Comment;

import java.util.ArrayList;

public class CommentResultList extends Result<ArrayList<Comment>> {
}
