/*
 * Builds one row of the promotional list: it inflates the item layout into itself, keeps the item
 * and its owning adapter, shows the item's bitmap and wires a click that marks this position
 * selected in the adapter and hands the item to the activity. A layout listener then stretches the
 * parent's height to fit this row.
 */
package com.belrovia.core.ui.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrovia.core.R;
import com.belrovia.core.adapter.PromotionalApplicationItemAdapter;
import com.belrovia.core.model.PromotionalApplicationItem;
import com.belrovia.core.ui.activity.PromotionalActivity;
import com.belrovia.core.util.SoundPoolPlayer;

public class PromotionalApplicationItemView extends LinearLayout {
	
	private PromotionalApplicationItem promotionalApplicationItem;
	private PromotionalApplicationItemAdapter ownerAdapter;
	
	/**
	 * Inflation has to happen before initView, which looks up the image view inside the inflated
	 * layout.
	 */
	public PromotionalApplicationItemView(final PromotionalActivity context, PromotionalApplicationItem promotionalApplicationItem, boolean selected, final int position, PromotionalApplicationItemAdapter ownerAdapter) {		
		super(context);

		LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the layout's children ours, so findViewById in initView can
		// reach them.
		inflate.inflate(R.layout.promotional_app_item, this, true);
		
		this.setPromotionalApplicationItem(promotionalApplicationItem);
		this.setOwnerAdapter(ownerAdapter);
		
		initView(promotionalApplicationItem, context, selected, position);
		
		final ViewTreeObserver observer= this.getViewTreeObserver();
		// After layout, the parent's height is raised to this row's height if the row is taller.
		// For example, a parent at 120 px with a 150 px row becomes 150 px. A parent height of
		// MATCH_PARENT (-1) or WRAP_CONTENT (-2) is below any positive height, so it is replaced
		// by a fixed pixel value.
		observer.addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener(){
		        @Override
		        public void onGlobalLayout() {
		        	try {
			            if (PromotionalApplicationItemView.this.getHeight() > ((ViewGroup)PromotionalApplicationItemView.this.getParent()).getLayoutParams().height) {
			                ((ViewGroup)PromotionalApplicationItemView.this.getParent()).getLayoutParams().height = PromotionalApplicationItemView.this.getHeight(); 
			                ((ViewGroup)PromotionalApplicationItemView.this.getParent()).invalidate(); 
			                PromotionalApplicationItemView.this.requestLayout();
			            }
			            // Removal sits after the parent lookup, so if that lookup throws, the
			            // listener stays registered and runs again on the next layout.
			            PromotionalApplicationItemView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);	
					} catch (Exception e) {
						//parent may not be available; ignore
					}
		        }
		    }
		);
	}
	
	// Instantiates and initializes a promo item view
	public void initView(PromotionalApplicationItem promotionalApplicationItem, final PromotionalActivity context, boolean selected, final int position) {
		// On any failure, the error is logged and the row is left without its image or click
		// handler.
		try {
			PromotionalApplicationItemView.this.setPromotionalApplicationItem(promotionalApplicationItem);
			Drawable promoDrawable = new BitmapDrawable(PromotionalApplicationItemView.this.getPromotionalApplicationItem().getImage());
			ImageView promoImageView = (ImageView) PromotionalApplicationItemView.this.findViewById(R.id.promotional_item_image);
			promoImageView.setImageDrawable(promoDrawable);
			// The final position captured here is the one reported on every click.
			promoImageView.setOnClickListener(new View.OnClickListener() {
				//Select this promo and refresh the list state
				@Override
				public void onClick(View view) {
					SoundPoolPlayer.getInstance().playClickSound();
					
					// The adapter's selection is set before the activity refreshes the list, so
					// the redraw sees the new selection.
					PromotionalApplicationItemView.this.getOwnerAdapter().setSelectedPosition(position);
					context.selectItem(PromotionalApplicationItemView.this.getPromotionalApplicationItem());
					context.invalidateListViewState();
				}
			});
		}
		catch (Exception e) {
			Log.e(this.getClass().getName().toString()+"#initView", "Error inititalizing promotional application item view", e);		
		}
	}
	
	public PromotionalApplicationItem getPromotionalApplicationItem() {
		return promotionalApplicationItem;
	}

	public void setPromotionalApplicationItem(PromotionalApplicationItem promotionalApplicationItem) {
		this.promotionalApplicationItem = promotionalApplicationItem;
	}
	
	public PromotionalApplicationItemAdapter getOwnerAdapter() {
		return ownerAdapter;
	}

	public void setOwnerAdapter(PromotionalApplicationItemAdapter ownerAdapter) {
		this.ownerAdapter = ownerAdapter;
	}
}
