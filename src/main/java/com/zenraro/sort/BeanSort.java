package com.zenraro.sort;

/**
 * A list item that can be grouped and sorted by the first letter of its name ("A".."Z", or "#").
 */
public class BeanSort {

    private String firstLetter;

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
