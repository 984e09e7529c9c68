/*
 * Binds the reply payload result_data to a single Comment object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.Comment;

public class CommentResult extends Result<Comment> {
}
