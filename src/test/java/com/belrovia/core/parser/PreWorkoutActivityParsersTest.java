/*
 * Checks the parser for the workout selection icon list. Icons come back sorted by
 * workout_selection_index, and a repeated index leaves only the later icon. Input that isn't JSON,
 * or that lacks a field, gives null instead of a list.
 */
package com.belrovia.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belrovia.core.model.workout.WorkoutSelectionIcon;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreWorkoutActivityParsersTest {

	/**
	 * Builds one icon's JSON with all four fields; the image names follow from the title, e.g. gym
	 * gives gym_s.png and gym_u.png.
	 */
	private static String icon(String title, int index) {
		return "{\"selected_image\":\"" + title + "_s.png\",\"unselected_image\":\"" + title
				+ "_u.png\",\"workout_selection_index\":" + index + ",\"workout_title\":\"" + title + "\"}";
	}

	@Test
	public void iconsAreOrderedByTheirIndex() {
		List<WorkoutSelectionIcon> icons = PreWorkoutActivityParsers
				.parseWorkoutSelectionIcons("[" + icon("yacht", 2) + "," + icon("gym", 0) + "," + icon("beach", 1) + "]");
		// Given in the order 2, 0, 1, the icons come back as 0, 1, 2.
		assertEquals(3, icons.size());
		assertEquals("gym", icons.get(0).getWorkoutTitle());
		assertEquals("beach", icons.get(1).getWorkoutTitle());
		assertEquals("yacht", icons.get(2).getWorkoutTitle());
		assertEquals("yacht_s.png", icons.get(2).getSelectedImageFileName());
		// The index also becomes the icon's workout level.
		assertEquals(2, icons.get(2).getWorkoutLevel());
	}

	@Test
	public void aDuplicateIndexKeepsTheLaterIcon() {
		List<WorkoutSelectionIcon> icons = PreWorkoutActivityParsers
				.parseWorkoutSelectionIcons("[" + icon("gym", 0) + "," + icon("beach", 0) + "]");
		// Both icons use index 0, so the second one replaces the first.
		assertEquals(1, icons.size());
		assertEquals("beach", icons.get(0).getWorkoutTitle());
	}

	@Test
	public void badJsonOrAMissingFieldGivesNull() {
		assertNull(PreWorkoutActivityParsers.parseWorkoutSelectionIcons("not json"));
		// This icon has only an index and lacks the title and both image names.
		assertNull(PreWorkoutActivityParsers.parseWorkoutSelectionIcons("[{\"workout_selection_index\":0}]"));
	}
}
