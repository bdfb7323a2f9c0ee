/*
 * Immutable record of one file entry: the constructor sets all five values once, and the getters
 * only return them. Each value stays text, so a caller must parse a size such as "52428800"
 * itself.
 */
package com.tortetec.util;

/**
 * One file of the camera's file list (cmd 3015).
 */
public class FileItem {

	private final String name;
	private final String fpath;
	private final String size;
	private final String timecode;
	private final String time;

	public FileItem(String name, String fpath, String size, String timecode, String time) {
		this.name = name;
		this.fpath = fpath;
		this.size = size;
		this.timecode = timecode;
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public String getFpath() {
		return fpath;
	}

	public String getSize() {
		return size;
	}

	public String getTimecode() {
		return timecode;
	}

	public String getTime() {
		return time;
	}
}
