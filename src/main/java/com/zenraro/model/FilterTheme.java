package com.zenraro.model;

/**
 * An entry of the filter screen list.
 */
public class FilterTheme {
}
