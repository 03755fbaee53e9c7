/*
 * Loads calendar days on a background DayTask and groups them by month id into the days map, which
 * is saved to and restored from a Bundle. loadDataAsync hands the task a Handler whose
 * LoadCallback fills the map and then notifies the listener.
 */
package hu.bririlio.hir24.model;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import hu.bririlio.hir24.async.tasks.DayTask;
import hu.bririlio.hir24.entity.Day;

import java.util.ArrayList;
import java.util.HashMap;

public class CalendarViewModel extends StatefulViewModel {
	private static final String KEY_DAYS = "CalendarViewModel::Days";
	
	public HashMap<Integer, ArrayList<Day> > days;
	
	@SuppressLint("UseSparseArrays")
	public CalendarViewModel() {
		days = new HashMap<Integer, ArrayList<Day> >();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void restoreInstanceState(Bundle state) {
		days = (HashMap<Integer, ArrayList<Day> >) state.getSerializable(KEY_DAYS);		
	}

	@Override
	public void saveInstanceState(Bundle state) {
		state.putSerializable(KEY_DAYS, days);
	}
	
	public interface OnLoadCompletedListener {
		void onLoadCompleted();
	}
	
	public class LoadCallback implements Handler.Callback {
		private OnLoadCompletedListener mLoadListener;

		public LoadCallback(OnLoadCompletedListener listener) {
			mLoadListener = listener;
		}
		
		@Override
		public boolean handleMessage(Message msg) {
			boolean processed = false;

			// msg.obj must be an ArrayList of Day. Days of a month must come together: each change
			// of monthId puts a new list over any stored one, so months 3,3,4 give two days under
			// 3 and one under 4.
			ArrayList<Day> resultDays = (ArrayList<Day>) msg.obj;
			int lastMonthId = -1;
			for (Day day : resultDays) {
				if (lastMonthId != day.monthId) {
					days.put(day.monthId, new ArrayList<Day>());
					lastMonthId = day.monthId;
				}
				ArrayList<Day> dayList = days.get(day.monthId);
				dayList.add(day);
			}

			if (mLoadListener != null) {
				mLoadListener.onLoadCompleted();
				// The message counts as handled only when a listener was given.
				processed = true;
			}

			return processed;
		}
	}

	public void loadDataAsync(OnLoadCompletedListener listener) {
		// Handler(Callback) binds to the calling thread's Looper, so this must run on a thread
		// with one, and handleMessage then runs there.
		Handler handler = new Handler(new LoadCallback(listener));
		DayTask task = new DayTask(handler, 0);
		task.start();
	}
}
