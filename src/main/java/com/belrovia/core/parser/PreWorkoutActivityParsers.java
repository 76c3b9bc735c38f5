/*
 * Turns a JSON array of workout icon entries into a list of WorkoutSelectionIcon objects. The list
 * is ordered by each entry's workout_selection_index, not by its position in the array. Each entry
 * goes into a slot keyed by that index, and the filled slots are then copied out in ascending
 * order. Any JSONException is logged and yields null instead of a list.
 */
package com.belrovia.core.parser;

import android.util.Log;

import com.belrovia.core.model.workout.WorkoutSelectionIcon;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreWorkoutActivityParsers {

    public static ArrayList<WorkoutSelectionIcon> parseWorkoutSelectionIcons(String unparsed)
    {
        try
        {
            ArrayList<WorkoutSelectionIcon> icons = new ArrayList<WorkoutSelectionIcon>();

            JSONArray arr = new JSONArray(unparsed);
            WorkoutSelectionIcon[] arrayToFill = new WorkoutSelectionIcon[arr.length()];

            for(int i = 0; i < arr.length(); i++)
            {
                JSONObject obj = arr.getJSONObject(i);

                WorkoutSelectionIcon icon = new WorkoutSelectionIcon();
                icon.setSelectedImageFileName(obj.getString("selected_image"));
                icon.setUnselectedImageFileName(obj.getString("unselected_image"));

                icon.setWorkoutLevel(obj.getInt("workout_selection_index"));
                icon.setWorkoutTitle(obj.getString("workout_title"));

                // The index must lie between 0 and the array length minus one, and a repeated
                // index overwrites the earlier entry in that slot.
                arrayToFill[icon.getWorkoutLevel()] = icon;
            }

            // Empty slots are skipped; e.g. three entries with indices 2, 0, 2 fill only slots 0
            // and 2, giving two icons in level order.
            for(int i = 0; i < arrayToFill.length; i++) {
                if(arrayToFill[i] != null) {
                    icons.add(arrayToFill[i]);
                }
            }

            return icons;
        }
        catch (JSONException e)
        {
            Log.e(PreWorkoutActivityParsers.class.getName().toString() + "#parseWorkoutSelectionIcons", "Error parsing workout icon json string", e);
            return null;
        }
    }
}
