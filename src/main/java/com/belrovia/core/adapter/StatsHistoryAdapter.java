/*
 * Binds WorkoutHistory entries to rows inflated from adapter_stats_history. Each row shows the
 * workout name and the timestamp string followed by a colon. A row is inflated only when no
 * recycled view is offered. The two TextViews are looked up again on every call.
 */
package com.belrovia.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrovia.core.R;
import com.belrovia.core.model.workout.WorkoutHistory;

import java.util.ArrayList;
import java.util.List;

public class StatsHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<WorkoutHistory> mStatsHistory = null;

	public StatsHistoryAdapter(Context context, List<WorkoutHistory> lst) {
		mContext = context;
		// The cast requires the caller to pass an ArrayList. Any other List implementation throws
		// a ClassCastException here.
		mStatsHistory = (ArrayList<WorkoutHistory>) lst;
	}

	public int getCount() {
		return mStatsHistory.size();
	}

	public Object getItem(int position) {
		return mStatsHistory.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txtWorkoutName;
		TextView txtTimeStamp;

		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(mContext);
			convertView = vi.inflate(R.layout.adapter_stats_history, null);
		}

		// Lookups run for recycled views too, so text always comes from the entry at the current
		// position.
		txtWorkoutName = (TextView) convertView.findViewById(R.id.statsHistory_TvExs);
		txtTimeStamp = (TextView) convertView.findViewById(R.id.statsHistory_TvDate);
		txtWorkoutName.setText(mStatsHistory.get(position).getWorkoutName());
		// For example, a timestamp string "T" is displayed as "T:".
		txtTimeStamp.setText(mStatsHistory.get(position).getTimeStampString() + ":");
		return convertView;
	}
}
