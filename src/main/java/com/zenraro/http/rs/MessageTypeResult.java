/*
 * Binds the reply payload result_data to a single MessageType object.
 */
package com.zenraro.http.rs;

import com.zenraro.model.MessageType;

public class MessageTypeResult extends Result<MessageType> {
}
