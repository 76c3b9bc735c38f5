/*
 * Builds the list of workouts offered on the choose-workout screen when the shared instance is
 * first created, and later fills in capacity, completion and lock details for each one. The
 * constructor takes ids and titles from a language-specific primary.json and looks up each id's
 * images and level in workout_selections.json. It then sorts the result by level and appends a
 * single promotional entry at the end. completeWorkoutSelectionInitialization reads saved
 * completion counts from UserInfoStore to set each entry's count and lock state. chosenWorkout
 * holds whichever selection a caller sets.
 */
package com.belrovia.core.store;

import android.util.Log;

import com.belrovia.core.constant.ApplicationSpecificConstants;
import com.belrovia.core.model.workout.WorkoutSelection;
import com.belrovia.core.util.ContextUtil;
import com.belrovia.core.util.DebugUtil;
import com.belrovia.core.util.JsonUtil;
import com.belrovia.core.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkoutSelectionStore {

    private ArrayList<WorkoutSelection> workoutSelections;

    private WorkoutSelection chosenWorkout;

    private static WorkoutSelectionStore instance;

    public ArrayList<WorkoutSelection> getWorkoutSelections() {
        return workoutSelections;
    }

    public void setWorkoutSelections(ArrayList<WorkoutSelection> workoutSelections) {
        this.workoutSelections = workoutSelections;
    }

    public static WorkoutSelectionStore getInstance() {

        if(instance == null) {
            instance = new WorkoutSelectionStore();
        }

        return instance;
    }

    public WorkoutSelectionStore() {

        workoutSelections = new ArrayList<WorkoutSelection>();

        // The language directory from LocaleUtil selects which file of translated titles is read.
        String primaryJsonFilePath = "text_assets/" + LocaleUtil.getLanguageDirectoryName() + "/primary.json";
        JSONObject primaryJson = JsonUtil.extractJSONObject(primaryJsonFilePath);
        JSONObject workoutDetailsJson = JsonUtil.extractJSONObject("other_assets/workout_selections.json");

        try
        {
            JSONArray selections = primaryJson.getJSONObject("choose_workout_screen").getJSONArray("workout_selections");

            for (int i = 0; i < selections.length(); i++) {
                try {

                    WorkoutSelection ws = new WorkoutSelection();

                    String id = selections.getJSONObject(i).getString("id");
                    ws.setWorkoutTitle(selections.getJSONObject(i).getString("text"));

                    // Nested so that missing detail fields do not drop the selection. It is still
                    // added with its title, but keeps whatever image and level values a new
                    // WorkoutSelection starts with.
                    try {
                        JSONObject obj = workoutDetailsJson.getJSONObject(id);

                        String selectedImageFileName = obj.getString("selected_image");
                        String unselectedImageFileName = obj.getString("unselected_image");
                        String demoBackgroundImage = obj.getString("demo_image");
                        String demoBackgroundZoomedImage = obj.getString("demo_zoom_image");
                        String exeBackgroundImage = obj.getString("execution_image");
                        String exeBackgroundZoomedImage = obj.getString("execution_zoom_image");
                        int workoutLevel = obj.getInt("workout_selection_index");

                        ws.setDemoBackground(demoBackgroundImage);
                        ws.setDemoBackgroundZoomed(demoBackgroundZoomedImage);
                        ws.setExecutionBackground(exeBackgroundImage);
                        ws.setExecutionBackgroundZoomed(exeBackgroundZoomedImage);
                        ws.setSelectedImageFileName(selectedImageFileName);
                        ws.setUnselectedImageFileName(unselectedImageFileName);
                        ws.setWorkoutLevel(workoutLevel);
                    } catch (Exception e) {
                        if(ApplicationSpecificConstants.ARSHADS_VERSION)
                            DebugUtil.postAlertError("Error parsing json on workout_selections.json file at id: " + id);
                    }

                    workoutSelections.add(ws);
                } catch (Exception e) {
                    // Reaching here means the id or text could not be read, so this entry is left
                    // out of the list.
                    if(ApplicationSpecificConstants.ARSHADS_VERSION)
                        DebugUtil.postAlertError("Error parsing workout selections at index:" + i + "in the choose_workout_screen section of:" + primaryJsonFilePath + " at index: " + i);
                    Log.e(this.getClass().getName().toString() + "#WorkoutSelectionStore", "Error parsing workout selection file at index:" + i, e);
                }

            }

            // Sorts by ascending workout level. Sorting happens before the promotional entry is
            // added, so that entry always ends up last.
            Collections.sort(workoutSelections, new Comparator<WorkoutSelection>() {
                @Override
                public int compare(WorkoutSelection lhs, WorkoutSelection rhs) {
                   return lhs.getWorkoutLevel() - rhs.getWorkoutLevel();
                }
            });

            // Marker entry with only the promo flag set; it is added only when the whole parse
            // block reaches this point.
            WorkoutSelection ws = new WorkoutSelection();
            ws.setPromoSelection(true);
            workoutSelections.add(ws);

        } catch (Exception innerException) {
            // If the workout_selections array cannot be read, no selections are added, not even
            // the promotional entry.
            Log.e(this.getClass().getName().toString() + "#WorkoutSelectionStore", "Error parsing workout selection files", innerException);
        }
    }

    /**
     * Every entry, including the promotional one, gets the same capacity and capacity text. The
     * capacity is also the first half of each completion-count key in UserInfoStore.
     */
    public void completeWorkoutSelectionInitialization(int capacity, String capacityText) {

        for(int i = 0; i < getWorkoutSelections().size(); i++) {

            WorkoutSelection ws = getWorkoutSelections().get(i);

            ws.setCapacity(capacity);
            ws.setCapacityText(capacityText);
            // The count comes from the key capacity_level; e.g. capacity 20 and level 2 read the
            // key 20_2.
            ws.setCompletionCount(UserInfoStore.getWorkoutSetCompletedCount(ContextUtil.getApplicationContext(), capacity, ws.getWorkoutLevel()));

            // the first level keeps its lock state; later levels unlock once the previous level was completed
            if(ws.getWorkoutLevel() != 0)
            {
                // Level n unlocks when level n-1 has a nonzero count for the same capacity; e.g.
                // at capacity 20, level 2 unlocks once 20_1 is nonzero. In a free application
                // every level above 0 stays locked.
                if(UserInfoStore.getWorkoutSetCompletedCount(ContextUtil.getApplicationContext(), ws.getCapacity(), ws.getWorkoutLevel() - 1) != 0 && !ApplicationSpecificConstants.FREE_APPLICATION)
                {
                    ws.setLocked(false);
                } else {
                    ws.setLocked(true);
                }
            }
        }
    }

    public WorkoutSelection getChosenWorkout() {
        return chosenWorkout;
    }

    public void setChosenWorkout(WorkoutSelection chosenWorkout) {
        this.chosenWorkout = chosenWorkout;
    }
}
