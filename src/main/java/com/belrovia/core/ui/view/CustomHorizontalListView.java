package com.belrovia.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.devsmart.android.ui.HorizontalListView;

/**
 * Horizontal list that claims a touch sequence once horizontal travel exceeds the system touch
 * slop.
 */
public class CustomHorizontalListView extends HorizontalListView {

    /**
     * Static and overwritten by each constructed instance; all instances share the last context's
     * values.
     */
    private static int swipeMinDistance;
    private static int swipeMinVelocity;
    /**
     * -1 marks that no ACTION_DOWN has been seen, so moves before a press are ignored.
     */
    private float lastXPress = -1;

    public CustomHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        swipeMinDistance = configuration.getScaledTouchSlop();
        swipeMinVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Take note of where the press starts so we know which axis to use
			// to determine whether the list should take the event.
			lastXPress = event.getX();
			
		} else if (lastXPress == -1) {
        	// No press has been recorded yet.  Ignore the event.
        	
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float currentX = event.getX();
			float distanceX = Math.abs(currentX - lastXPress);
			
			//  If the movement we are looking at is in the direction we support, take it
			//  Otherwise, let the other parent views deal with it.
			if (distanceX > swipeMinDistance) {
				return true;
			}
		}
		return false;
    }
}
