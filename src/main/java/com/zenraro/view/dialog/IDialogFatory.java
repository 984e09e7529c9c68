/*
 * Empty marker interface implemented by the dialog factory classes; it declares no methods.
 */
package com.zenraro.view.dialog;

public interface IDialogFatory {

}
