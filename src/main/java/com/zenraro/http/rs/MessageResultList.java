/*
 * Binds the reply payload result_data to a list of Message objects.
 */
package com.zenraro.http.rs;

import com.zenraro.model.Message;

import java.util.ArrayList;

public class MessageResultList extends Result<ArrayList<Message>> {
}
