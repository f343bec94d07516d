package com.alvovan.lib.repository.model.mutable;

import com.alvovan.lib.repository.model.Point;
import com.alvovan.lib.repository.model.Shape;

import java.util.List;

/**
 * A shape the creator traces and edits: its tooltip can be changed.
 */
public class MutableShape extends Shape {

	public MutableShape(String filePathFirstRecording, List<Point> points) {
		super(filePathFirstRecording, points);
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}
}
