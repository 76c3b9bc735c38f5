/*
 * Checks that a CroppedSidesImageView showing an image wider than itself widens its own bounds
 * around the frame it is given, so the overflow is split evenly between the left and right sides.
 */
package com.belrovia.core.ui.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CroppedSidesImageViewTest {

	@Test
	public void aWideImageIsCroppedEquallyFromBothSidesWhereverTheViewIsPlaced() {
		CroppedSidesImageView view = new CroppedSidesImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));

		// Placed 50 px from the left: the 200 px wide image overflows 50 px on each side.
		view.layout(50, 0, 150, 100);
		// The frame asked for, 50 to 150, is centred at 100, and 200 px around that centre runs
		// from 0 to 200.
		assertEquals(0, view.getLeft());
		assertEquals(200, view.getRight());
	}
}
