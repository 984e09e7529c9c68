/*
 * Callback interface that receives the User behind a clicked item.
 */
package com.zenraro.holder;

import com.zenraro.model.User;

public interface MyUserItemClickListener {
    public void OnUserItemClick(User user);
}
