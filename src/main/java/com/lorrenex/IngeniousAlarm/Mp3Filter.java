package com.lorrenex.IngeniousAlarm;

import java.io.File;
import java.io.FilenameFilter;

/** A class for filtering mp3 related files*/
class Mp3Filter implements FilenameFilter {

	public boolean accept(File dir, String name) {

	    // The match is case-sensitive, so names ending in ".MP3" are rejected.
	    return (name.endsWith(".mp3"));
	}
}// class Mp3Filter
