/*
 * Feeds JSON answers straight into WorkoutHistoryAsyncTask.onPostExecute, with no network call,
 * and reads what the listener reports. Success gives the parsed UserWorkoutHistory and failure
 * gives a message string, so the type of the outcome tells which path the task took. The cases
 * cover how timestamps are shown, entries with missing or unreadable fields, and which status and
 * body shapes count as failures.
 */
package com.belrovia.core.web.workout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrovia.core.model.UserLogin;
import com.belrovia.core.model.workout.UserWorkoutHistory;
import com.belrovia.core.model.workout.WorkoutHistory;
import com.belrovia.core.web.ServiceResponse;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorkoutHistoryAsyncTaskTest {

	private final Object[] outcome = new Object[1];

	/** Hands the answer to the task as the stats call would and returns its outcome. */
	private Object answer(String body, int httpCode) {
		// onPostExecute is called on the test thread with a ServiceResponse built from the given
		// body and HTTP code, so the listener has already run when answer returns.
		new WorkoutHistoryAsyncTask(RuntimeEnvironment.getApplication(), new WorkoutHistoryAsyncTask.WorkoutHistoryListener() {
			public void onWorkoutFetchCompleted(UserWorkoutHistory history) {
				outcome[0] = history;
			}

			public void onWorkoutFetchFailed(String message) {
				outcome[0] = message;
			}
		}, new UserLogin()).onPostExecute(new ServiceResponse(body, httpCode));
		return outcome[0];
	}

	private List<WorkoutHistory> details(String details) {
		// Wraps a JSON fragment into an OK answer whose response already has a facebook_id; the
		// fragment must be empty or start with a comma.
		return ((UserWorkoutHistory) answer("{\"status\":{\"code\":200,\"message\":\"OK\"},\"response\":{\"facebook_id\":\"7\""
				+ details + "}}", 200)).getWorkoutHistory();
	}

	@Test
	public void readsEachWorkoutAsUtcAndKeepsEntriesWithMissingOrBadDates() {
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		// The timestamp is shown in the default zone and locale, so both are fixed here and
		// restored in finally to leave later tests unchanged.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		Locale.setDefault(Locale.US);
		try {
			List<WorkoutHistory> list = details(",\"workout_details\":[{\"workout_name\":\"ARMS\",\"completed_on\":\"2020-03-05T14:07:09Z\"},"
					+ "{\"workout_name\":\"LEGS\",\"completed_on\":\"05/03/2020 14:07\"},{}]");
			assertEquals(3, list.size());
			assertEquals("ARMS", list.get(0).getWorkoutName());
			// 14:07:09 is read as UTC and shown in New York, five hours behind on that day, which
			// gives 9:07 AM.
			assertEquals("Mar 5, 2020 9:07 AM", list.get(0).getTimeStampString());
			assertEquals("LEGS", list.get(1).getWorkoutName());
			// A date in another format leaves the timestamp empty but keeps the entry, and an
			// empty object gives an empty name and an empty timestamp.
			assertEquals("", list.get(1).getTimeStampString());
			assertEquals("", list.get(2).getWorkoutName());
			assertEquals("", list.get(2).getTimeStampString());
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
		// A missing or null workout_details gives an empty list, not a failure.
		assertTrue(details("").isEmpty());
		assertTrue(details(",\"workout_details\":null").isEmpty());
	}

	@Test
	public void errorStatusesAndAnswersWithoutResponseFail() {
		// A non-200 status fails even when a response is present. A 200 status without any
		// response fails too, while an empty response object succeeds.
		assertTrue(answer("{\"status\":{\"code\":503,\"message\":\"Server being updated\"},\"response\":{}}", 503) instanceof String);
		assertTrue(answer("{\"status\":{\"code\":404,\"message\":\"Not found\"}}", 404) instanceof String);
		assertTrue(answer("{\"status\":{\"code\":200,\"message\":\"OK\"}}", 200) instanceof String);
		assertTrue(answer("{\"status\":{\"code\":200,\"message\":\"OK\"},\"response\":{}}", 200) instanceof UserWorkoutHistory);
	}
}
