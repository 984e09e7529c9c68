/*
 * Caches the photo ImageView and delete CheckBox of one album item, found once by id so a
 * RecyclerView adapter can rebind without new lookups.
 */
package com.zenraro.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zenraro.R;

public class CloudAlbumHolder extends RecyclerView.ViewHolder {

    public ImageView ivPhoto;
    public CheckBox cbDelete;

    public CloudAlbumHolder(View itemView) {
        super(itemView);
        ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo_album);
        cbDelete = (CheckBox) itemView.findViewById(R.id.cb_delete_album);
    }
}
