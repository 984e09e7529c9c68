/*
 * Lists price options as rows. Tapping a row passes its option to the registered PaymentCallBack
 * and moves the selected highlight from the previously tapped row to this one. Only one row is
 * highlighted at a time, tracked through its view holder instead of its position.
 */
package com.zenraro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenraro.R;
import com.zenraro.model.PayPriceOption;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, and setData appends to it. Calling setData twice with 3 options each gives 6
	 * rows.
	 */
	private List<PayPriceOption> mPriceData;
	/**
	 * Overwritten on every bind and every tap, so it holds whichever option was touched last, not
	 * necessarily the selected one.
	 */
	private PayPriceOption mPayPriceOption;
	private PaymentCallBack mCallBack;
	/**
	 * Holder of the highlighted row. Holders come with recycled views, so the highlight stays on
	 * that row view even after it is rebound to another position.
	 */
	private PriceHolder mSelectHolder;
	
	public PaymentAdapter(Context context) {
		mContext = context;
		mPriceData = new ArrayList<PayPriceOption>();
	}
	
	public void setData(List<PayPriceOption> priceData) {
		this.mPriceData.addAll(priceData);
		notifyDataSetChanged();
	}
	
	public void setCallback(PaymentCallBack callback) {
		this.mCallBack = callback;
	}
	
	public interface PaymentCallBack {
		public void selectPrice(PayPriceOption option);
	}
	
	@Override
	public int getCount() {
		return mPriceData.size();
	}

	@Override
	public Object getItem(int position) {
		return mPriceData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PriceHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fox_item_price_option, null);
			holder = new PriceHolder();
			holder.layout_price = (LinearLayout)convertView.findViewById(R.id.layout_price);
			holder.tv_kg = (TextView)convertView.findViewById(R.id.tv_kg);
			holder.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		}else {
			holder = (PriceHolder)convertView.getTag();
		}
		mPayPriceOption = (PayPriceOption) getItem(position);
		holder.tv_kg.setText(mPayPriceOption.getProduct_desc());
		// The price is shown with a yuan sign in front.
		holder.tv_price.setText("¥" + mPayPriceOption.getPrice());
		// The listener keeps this row's holder, so it becomes the selected holder when the row is
		// tapped.
		final PriceHolder finalPriceHolder = holder;
		holder.layout_price.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPayPriceOption = (PayPriceOption) getItem(position);
				// setCallback must be called before any tap, since the option is handed straight
				// to mCallBack.
				mCallBack.selectPrice(mPayPriceOption);
				// The previous row's three selected flags are cleared before this row's are set,
				// so at most one row shows as selected.
				if (mSelectHolder != null) {
					mSelectHolder.layout_price.setSelected(false);
					mSelectHolder.tv_kg.setSelected(false);
					mSelectHolder.tv_price.setSelected(false);
				}
				mSelectHolder = finalPriceHolder;
				mSelectHolder.layout_price.setSelected(true);
				mSelectHolder.tv_kg.setSelected(true);
				mSelectHolder.tv_price.setSelected(true);
			}
		});
		
		
		
		return convertView;
	}
	
	private static final class PriceHolder {
		LinearLayout layout_price;
		TextView tv_kg;
		TextView tv_price;
	}

}
