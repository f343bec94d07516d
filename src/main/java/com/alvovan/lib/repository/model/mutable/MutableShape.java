package com.alvovan.lib.repository.model.mutable;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.Shape;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * A shape the creator traces and edits: its tooltip and its recording can be changed.
 */
public class MutableShape extends Shape {

	public MutableShape(String filePathFirstRecording, List<Point> points) {
		super(filePathFirstRecording, points);
	}

	/**
	 * Reads a shape of the game file, so that MutableActivityType's pages can edit it.
	 */
	public MutableShape(JSONObject o, File folder) throws JSONException {
		super(o, folder);
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	public void setFilePathFirstRecording(String filePathFirstRecording) {
		// Only the file's name is written back and it is resolved against the game's folder on
		// reading. The recording must lie in that folder to be found again.
		this.filePathFirstRecording = filePathFirstRecording;
	}
}
