/*
 * Holds one album photo's id, anchor id, image url and up count as strings; being Serializable, it
 * can be put in an Intent extra or Bundle.
 */
package com.zenraro.model;

import java.io.Serializable;

/**
 * A photo of the goddess album.
 */
public class GoddessPhoto implements Serializable {
    private String id;
    private String anchor_id;
    private String image_url;
    private String up_count;

    public String getId() {
        return id;
    }

    public String getAnchor_id() {
        return anchor_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUp_count() {
        return up_count;
    }
}
