/*
 * Records audio from a dialog to a file named by the user, then tells the caller through
 * ReadyListener. The start and stop buttons swap visibility, so whichever is shown marks whether a
 * recording is running. Start builds a new recorder for each take, stop ends it and notifies, and
 * cancel checks the stop button's visibility to decide whether to end a running take before
 * closing.
 */
package com.lorrenex.IngeniousAlarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;

public class RecorderDialog extends Dialog  {
	
	/**
	 * Set only by the start click, so stop and cancel reach it only after start has shown the stop
	 * button.
	 */
	AudioRecorder recorder;

	private ReadyListener readyListener;


	public RecorderDialog(Context context,ReadyListener readyListener){
		super(context);
		this.readyListener=readyListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_recorder);
		setTitle("   Sound Recorder  ");
		final Button startRecord=(Button)findViewById(R.id.Button01);
		final Button stopRecord=(Button)findViewById(R.id.Button02);
		Button cancel=(Button)findViewById(R.id.Button03);
		final EditText fileName=(EditText)findViewById(R.id.EditText01);
		startRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty name makes the click do nothing; the name "wake" gives the path
				// "/wake.mp3".
				if(!fileName.getText().toString().equalsIgnoreCase("")){
				startRecord.setVisibility(View.GONE);
				stopRecord.setVisibility(View.VISIBLE);
				recorder = new AudioRecorder("/"+fileName.getText().toString()+".mp3");
				try {
					recorder.start();
				} catch (IOException e) {
					e.printStackTrace();
					// Nothing is recording, so start is shown again.
					startRecord.setVisibility(View.VISIBLE);
					stopRecord.setVisibility(View.GONE);
				}
				}
				
			}
		});
		
		stopRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startRecord.setVisibility(View.VISIBLE);
				stopRecord.setVisibility(View.GONE);
				try {
					recorder.stop();
					// Ready fires only if stopping succeeded, but the dialog closes either way.
					readyListener.ready();
				} catch (IOException e) {
					e.printStackTrace();
				}
				dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A recording in progress is stopped first, letting go of the microphone and the file.
				if (stopRecord.getVisibility() == View.VISIBLE) {
					try {
						recorder.stop();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				dismiss();
			}
		});
		

	}
	/**
	 * Implemented by the owner to learn that a recording finished.
	 */
	public interface ReadyListener {
		public void ready();
	}
}
