package com.zenraro.view;

/**
 * The support library's drag/swipe helper under the app's own name; its Callback and
 * SimpleCallback are reached as ItemTouchHelper.Callback / ItemTouchHelper.SimpleCallback.
 */
public class ItemTouchHelper extends android.support.v7.widget.helper.ItemTouchHelper {

    public ItemTouchHelper(Callback callback) {
        super(callback);
    }
}
