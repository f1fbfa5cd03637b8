/*
 * A named group of cameras with a font size. One region at a time is marked selected through a
 * static field shared by all instances.
 */
package com.lorvavex.singtraffic.domain;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Region {
	
	private int nameResourceId;
	private final List<Camera> cameras;
	private int fontSize;
	private static Region selectedRegion;
	
	public Region() {
		this.cameras = new ArrayList<Camera>();
	}

	public String getName(Context context) {
		return context.getString(nameResourceId);
	}
	
	public int getNameResourceId() {
		return nameResourceId;
	}
	
	public void setNameResourceId(int nameResourceId) {
		this.nameResourceId = nameResourceId;
	}
	
	/**
	 * Returns the live list, so callers add cameras to it directly.
	 */
	public List<Camera> getCameras() {
		return cameras;
	}

	public int getFontSize() {
		return fontSize;
	}
	
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}
	
	public boolean isSelected() {
		// Compares by identity with the static selection, so only one region reads as selected at
		// a time.
		return selectedRegion == this;
	}
	
	public static void setSelection(Region region) {
		selectedRegion = region;
	}
	
	public static Region getSelection() {
		return selectedRegion;
	}
	
	/**
	 * Scans Camera.getRegions() in order and returns the first match, or null if none matches.
	 */
	public static Region getRegionByNameResourceId(int nameResourceId) {
		Region result = null;
		
		for (Region region: Camera.getRegions()) {
			if (region.getNameResourceId() == nameResourceId) {
				result = region;
				break;
			}
		}
		
		return result;
	}

}
