/*
 * Supplies WorkoutIconView cells to an AdapterView on ChooseWorkoutActivity, one per
 * WorkoutSelection in the backing list. Every cell, new or recycled, is given the owner activity
 * and the same ProgressBar. The adapter only stores that spinner and hands it on; it never changes
 * the spinner itself. Recycled cells are re-initialised through initView rather than rebuilt, so
 * state from a previous position must be reset there.
 */
package com.belrovia.core.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.ui.activity.ChooseWorkoutActivity;
import com.belrovia.core.ui.view.WorkoutIconView;

import java.util.ArrayList;

public class WorkoutIconAdapter extends BaseAdapter {

	private ArrayList<WorkoutSelection> workoutIcons;
	private ChooseWorkoutActivity ownerActivity;
	/**
	 * A single instance is shared by every cell this adapter creates or rebinds.
	 */
	private ProgressBar promotionalProgressSpinner;

	public WorkoutIconAdapter(ChooseWorkoutActivity ownerActivity,
											ArrayList<WorkoutSelection> workoutIcons, ProgressBar promotionalSpinner) {

		this.setOwnerActivity(ownerActivity);
		this.setWorkoutIcons(workoutIcons);
		this.setPromotionalProgressSpinner(promotionalSpinner);
	}

	public ArrayList<WorkoutSelection> getWorkoutIcons() {
		return workoutIcons;
	}

	public void setWorkoutIcons(ArrayList<WorkoutSelection> workoutIcons) {
		this.workoutIcons = workoutIcons;
	}

	public int getCount() {
		return this.workoutIcons.size();
	}

	public Object getItem(int position) {
		return this.workoutIcons.get(position);
	}

	/**
	 * Position doubles as the id, so ids are not stable if the list changes order.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		WorkoutSelection workoutIcon = this.workoutIcons.get(position);
		
		WorkoutIconView workoutIconView;

		if (convertView != null) {
			// The cast relies on convertView having come from this method. Reusing it avoids
			// constructing a new view for each position scrolled into sight.
			workoutIconView = (WorkoutIconView) convertView;
			workoutIconView.initView(workoutIcon, this.getOwnerActivity(), this.getPromotionalProgressSpinner());

		} else {
			workoutIconView = new WorkoutIconView(this.getOwnerActivity(), workoutIcon, this.getPromotionalProgressSpinner());
		}

		return workoutIconView;
	}

	public ChooseWorkoutActivity getOwnerActivity() {
		return ownerActivity;
	}

	public void setOwnerActivity(ChooseWorkoutActivity ownerActivity) {
		this.ownerActivity = ownerActivity;
	}

	public ProgressBar getPromotionalProgressSpinner() {
		return promotionalProgressSpinner;
	}

	public void setPromotionalProgressSpinner(ProgressBar promotionalProgressSpinner) {
		this.promotionalProgressSpinner = promotionalProgressSpinner;
	}
}
