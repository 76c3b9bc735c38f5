/*
 * Feeds an AdapterView with PromotionalApplicationItemView rows, one per item in the backing list,
 * and tracks one selected position. getView either re-initialises a recycled row or builds a new
 * one. In both cases it tells each row whether its position equals selectedPosition, so exactly
 * one row index is marked selected at a time.
 */
package com.belrovia.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrovia.core.model.PromotionalApplicationItem;
import com.belrovia.core.ui.activity.PromotionalActivity;
import com.belrovia.core.ui.view.PromotionalApplicationItemView;

import java.util.ArrayList;

public class PromotionalApplicationItemAdapter extends BaseAdapter {

	private ArrayList<PromotionalApplicationItem> promotionalApplicationItems;
	private PromotionalActivity ownerActivity;
	/**
	 * Starts at 0, so the first item is shown selected. Changing it does not update rows already
	 * on screen. A row shows the new state only when getView runs again for it.
	 */
	private int selectedPosition;

	public PromotionalApplicationItemAdapter(PromotionalActivity ownerActivity,
											ArrayList<PromotionalApplicationItem> promotionalApplicationItems) {

		this.setOwnerActivity(ownerActivity);
		this.setPromotionalApplicationItems(promotionalApplicationItems);
		
		this.setSelectedPosition(0);
	}

	public ArrayList<PromotionalApplicationItem> getPromotionalApplicationItems() {
		return promotionalApplicationItems;
	}

	public void setPromotionalApplicationItems(ArrayList<PromotionalApplicationItem> promotionalApplicationItems) {
		this.promotionalApplicationItems = promotionalApplicationItems;
	}

	public int getCount() {
		return this.promotionalApplicationItems.size();
	}

	public Object getItem(int position) {
		return this.promotionalApplicationItems.get(position);
	}

	/**
	 * The id is the position itself, so ids change if the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PromotionalApplicationItem app = this.promotionalApplicationItems.get(position);
		
		PromotionalApplicationItemView appItemView;

		if (convertView != null) {
			// The cast relies on convertView having been created by this method as a
			// PromotionalApplicationItemView.
			appItemView = (PromotionalApplicationItemView) convertView;
			appItemView.initView(app, this.getOwnerActivity(), position == this.getSelectedPosition(), position);

		} else {
			// Only new rows receive this adapter. initView does not take it, so recycled rows keep
			// the adapter they were built with.
			appItemView = new PromotionalApplicationItemView(this.getOwnerActivity(), app,
					position == this.getSelectedPosition(), position, this);
		}

		return appItemView;
	}

	public PromotionalActivity getOwnerActivity() {
		return ownerActivity;
	}

	public void setOwnerActivity(PromotionalActivity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
