/*
 * Holds one exercise's id, title, position, type, instruction image and a flat list of image file
 * names played in order as its animation. imageInterval sets how long each image shows, so
 * playback length follows from the interval and the list size. hold and reps are plain stored
 * values.
 */
package com.belrovia.core.model.exercise;

import java.util.ArrayList;

public class Exercise {
	
	private String id;
	private String exerciseTitle;
	private String position;
	private String type;
	private String instructionImage;
	private int hold; // Hold time in seconds for timed exercises
	private int reps;
	private int imageInterval;  // The time in milliseconds for each image in an exercise
	private ArrayList<String> imageSequence; // preparation images + demonstration images + completion images
	
	/**
	 * Leaves every field null or 0 until its setter is called.
	 */
	public Exercise() {
		
	}
	
	public String getExerciseTitle() {
		return exerciseTitle;
	}
	public void setExerciseTitle(String exerciseTitle) {
		this.exerciseTitle = exerciseTitle;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}

	public int getImageInterval() {
		return imageInterval;
	}

	public void setImageInterval(int imageInterval) {
		this.imageInterval = imageInterval;
	}

	/**
	 * Returns the stored list itself, so changes made through it change this exercise.
	 */
	public ArrayList<String> getImageSequence() {
		return imageSequence;
	}

	public void setImageSequence(ArrayList<String> imageSequence) {
		this.imageSequence = imageSequence;
	}

	public int getReps() {
		return reps;
	}

	public void setReps(int reps) {
		this.reps = reps;
	}

	public int getHold() {
		return hold;
	}

	public void setHold(int hold) {
		this.hold = hold;
	}
	
	/**
	 * For example, a 500 ms interval over 64 images gives 32000 ms. It throws NullPointerException
	 * if no image sequence was set.
	 */
	public int getTotalExerciseTimeMillis(){
		return imageInterval * imageSequence.size();
	}

	public String getInstructionImage() {
		return instructionImage;
	}

	public void setInstructionImage(String instructionImage) {
		this.instructionImage = instructionImage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}




}
