/*
 * Gathers what one promoted application shows: three texts, each paired with its own size, the
 * paid and free store urls, and an image. Nothing here validates or derives a value; each setter
 * only stores what it is given.
 */
package com.belrovia.core.model;

import android.graphics.Bitmap;

/**
 * Plain bean for one promoted application: its texts with their sizes, store urls and image.
 */
public class PromotionalApplicationItem {

	private String headerText;
	/**
	 * Each size sits beside the text it belongs to; no unit is fixed here, so whatever sets it and
	 * whatever draws it must agree on one.
	 */
	private int headerTextSize;
	private String titleText;
	private int titleTextSize;
	private String descriptionText;
	private int descriptionTextSize;
	private String paidPackageUrl;
	private String freePackageUrl;
	/**
	 * The bitmap is held by reference, so its pixels stay in memory for as long as this item does.
	 */
	private Bitmap image;

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
	public void setHeaderTextSize(int headerTextSize) {
		this.headerTextSize = headerTextSize;
	}
	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}
	public void setTitleTextSize(int titleTextSize) {
		this.titleTextSize = titleTextSize;
	}
	public void setDescriptionText(String descriptionText) {
		this.descriptionText = descriptionText;
	}
	public void setDescriptionTextSize(int descriptionTextSize) {
		this.descriptionTextSize = descriptionTextSize;
	}
	public String getPaidPackageUrl() {
		return paidPackageUrl;
	}
	public void setPaidPackageUrl(String paidPackageUrl) {
		this.paidPackageUrl = paidPackageUrl;
	}
	public void setFreePackageUrl(String freePackageUrl) {
		this.freePackageUrl = freePackageUrl;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap image) {
		this.image = image;
	}

}
