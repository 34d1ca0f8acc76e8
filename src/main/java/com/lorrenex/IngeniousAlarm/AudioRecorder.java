package com.lorrenex.IngeniousAlarm;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Records from the microphone into a file under the external storage directory.
 */
public class AudioRecorder {
	final MediaRecorder recorder = new MediaRecorder();
	final String path;

	public AudioRecorder(String path) {
		this.path = Environment.getExternalStorageDirectory().getAbsolutePath() + path;
	}

	public void start() throws IOException {
		File directory = new File(path).getParentFile();
		if (!directory.exists() && !directory.mkdirs()) {
			throw new IOException("Path to file could not be created: " + directory);
		}
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		recorder.stop();
		recorder.release();
	}
}
