package com.zenraro.upload;

/**
 * Shows an image once it is stored in OSS (objectKey), from its local copy.
 */
public interface ImageDisplayer {

    void displayImage(String objectKey, String localPath);
}
