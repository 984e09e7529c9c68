/*
 * Bottom action sheet that lists text rows, with an optional accent-coloured group after the
 * normal rows and a cancel button. The Builder gathers the texts and, in create, merges them into
 * one content list before building the dialog. The dialog's adapter reads that list and the
 * builder's arrays to pick each row's colour and rounded background. A row tap can dismiss the
 * sheet and then reports the view and position to the listener. The picture type fills in its own
 * texts and acts as its own listener for camera and gallery.
 */
package com.zenraro.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.event.OnItemClickListener;
import com.zenraro.tools.AndroidUtils;
import com.zenraro.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class SheetDialog extends BaseDialog {

    /**
     * Plain sheet using the caller's texts and listener.
     */
    public static final int TYPE_NORMAL = 0;
    /**
     * Sheet whose rows come from a string array resource and whose taps are handled by the builder
     * itself.
     */
    public static final int TYPE_CHOOSE_PIC = 1;

    private Builder mBuilder;
    private TextView tvCancel;
    private ListView listView;

    /**
     * Text colour for rows that come from the accent array.
     */
    private static int COLOR_HIGHLIGHT = Color.parseColor("#F75F59");

    public SheetDialog(Context context, Builder builder) {
        // A style of 0 or less falls back to the bottom dialog style.
        super(context, builder.style > 0 ? builder.style : R.style.MyDialogStyleBottom);
        this.mBuilder = builder;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
        setContentView(view);
        setParams();
        initView(view);
        initListener();
    }

    private void setParams() {
        setCanceledOnTouchOutside(true);
        Window dialogWindow = getWindow();
        dialogWindow.getWindowManager();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // Width is the full screen width in pixels, with the window anchored to the bottom.
        lp.width = AndroidUtils.getScreenWidth(mContext);
        dialogWindow.setAttributes(lp);
    }


    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.dialog_list);
        tvCancel = (TextView) view.findViewById(R.id.dialog_cancel);
        if (!TextUtils.isEmpty(mBuilder.cacelText)) {
            tvCancel.setText(mBuilder.cacelText);
        }
        listView.setAdapter(new Adapter());
    }

    private void initListener() {
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissal happens before the callback, so a callback that opens another screen
                // or dialog runs after the sheet has closed.
                if (mBuilder.clickDismiss) {
                    dismiss();
                }
                if (mBuilder.onClickListener != null) {
                    mBuilder.onClickListener.onItemClick(view, position);
                }
            }
        });
    }

    /**
     * Builder that also implements the item click interface so that the picture type can handle
     * its own row taps.
     */
    public static class Builder extends BaseBuilder implements OnItemClickListener {
        public String cacelText;
        public String[] normalTexts;
        public String[] accentTexts;
        public OnItemClickListener onClickListener;
        public boolean clickDismiss = true;
        public List<String> contentsList;

        /**
         * Read only in setData, so it must be set before create to take effect.
         */
        public int type = TYPE_NORMAL;

        public Builder(Context context) {
            super(context);
        }

        public Builder setCacelText(String text) {
            this.cacelText = text;
            return this;
        }

        public Builder setNormalTexts(String[] texts) {
            this.normalTexts = texts;
            return this;
        }

        public Builder setAccentTexts(String[] texts) {
            this.accentTexts = texts;
            return this;
        }

        public Builder setOnItemClickListener(OnItemClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setClickDismiss(boolean dismiss) {
            this.clickDismiss = dismiss;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * setData must run before construction, because the dialog's adapter reads contentsList as
         * soon as the list is bound.
         */
        public SheetDialog create() {
            setData();
            final SheetDialog dialog = new SheetDialog(context, this);
            return dialog;
        }

        /**
         * Assembly data
         */
        private void setData() {
            // The list is rebuilt on each create, so calling create twice does not duplicate rows.
            contentsList = new ArrayList<>();
            // For the picture type, the resource texts and this builder replace any normal texts
            // or listener set earlier.
            if (type == TYPE_CHOOSE_PIC) {
                String[] texts = context.getResources().getStringArray(R.array.more_select_photo);
                setNormalTexts(texts);
                setOnItemClickListener(this);
            }

            // Normal texts come first and accent texts after them; for example normal [A, B] and
            // accent [C] give [A, B, C], with C at index 2.
            if (hasNormalTexts()) {
                for (int i = 0, length = normalTexts.length; i < length; i++) {
                    contentsList.add(normalTexts[i]);
                }
            }

            if (hasAccentTexts()) {
                for (int i = 0, length = accentTexts.length; i < length; i++) {
                    contentsList.add(accentTexts[i]);
                }
            }
        }

        private boolean hasNormalTexts() {
            return normalTexts != null && normalTexts.length > 0;
        }

        private boolean hasAccentTexts() {
            return accentTexts != null && accentTexts.length > 0;
        }

        /**
         * Row 0 creates a file named temp.jpeg in the app's external files directory, stores its
         * Uri in the static BaseActivity.photoUri so code elsewhere can read it, and starts the
         * camera; row 1 opens the picker, and other positions do nothing.
         */
        @Override
        public void onItemClick(View v, int position) {
            switch (position) {
                case 0:
                    File file = new File(context.getExternalFilesDir(null), "temp.jpeg");
                    BaseActivity.photoUri = Uri.fromFile(file);
                    AndroidUtils.TakePhoto(context, BaseActivity.photoUri);
                    break;
                case 1:
                    AndroidUtils.PickPhoto(context);
                    break;
            }
        }
    }

    /**
     * Row adapter reading the builder's merged content list; positions equal indices into that
     * list.
     */
    private class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mBuilder.contentsList.size();
        }

        @Override
        public String getItem(int position) {
            return mBuilder.contentsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            TextView holder;
            // A new row view stores itself as its tag, so a recycled view is recovered from the
            // tag without another inflation.
            if (convertView == null) {
                holder = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_dialog_bottom, null);
                convertView = holder;
                convertView.setTag(holder);
            } else {
                holder = (TextView) convertView.getTag();
            }

            String content = getItem(position);
            holder.setText(content);

            // Rows at or after the normal-text count are accent rows; with two normal texts, index
            // 2 onward is highlighted.
            if (mBuilder.hasAccentTexts() && position >= mBuilder.normalTexts.length) {
                holder.setTextColor(COLOR_HIGHLIGHT);
            } else {
                holder.setTextColor(ContextCompat.getColor(mContext, R.color.main_text));
            }

            // One row gets fully rounded corners, the first of several gets a rounded top, and the
            // last gets a rounded bottom. The rest are square; for example with three rows, 0 is
            // top-rounded, 1 plain and 2 bottom-rounded.
            if (getCount() <= 1) {
                holder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_round_white_click));
            } else if (position == 0) {
                holder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_round_top_white_click));
            } else if (position == getCount() - 1) {
                holder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_round_bottom_white_click));
            } else {
                holder.setBackground(ContextCompat.getDrawable(mContext, R.drawable.bg_white_click_reflection));
            }
            return convertView;
        }
    }
}
