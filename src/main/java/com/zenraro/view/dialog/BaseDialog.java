/*
 * Base for dialogs that keep their construction Context in mContext. It also declares a builder
 * base holding a context and a style resource id that defaults to 0.
 */
package com.zenraro.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;

public abstract class BaseDialog extends Dialog {

	protected Context mContext;

	public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	public static abstract class BaseBuilder {
		protected Context context;
		protected int style = 0;
		public BaseBuilder(Context context) {
			this.context = context;
		}

	}

}
