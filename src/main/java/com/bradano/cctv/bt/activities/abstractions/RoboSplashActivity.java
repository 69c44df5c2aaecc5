/*
 * Shows the splash layout, runs doStuffInBackground on a worker thread after each resume, and
 * calls startNextActivity from that thread once at least minDisplayMs has passed since the resume.
 */
package com.bradano.cctv.bt.activities.abstractions;

import android.app.Activity;
import android.os.Bundle;

import com.bradano.cctv.R;

public abstract class RoboSplashActivity extends Activity {

	protected int minDisplayMs = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		final long start = System.currentTimeMillis();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				doStuffInBackground();

				long doStuffTimeMs = System.currentTimeMillis() - start;
				
				// Only the remaining time is slept: work that takes 400 ms under the 1000 ms
				// default waits another 600 ms.
				if(doStuffTimeMs < minDisplayMs) {
					try {
						Thread.sleep(minDisplayMs - doStuffTimeMs);
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}

				RoboSplashActivity.this.startNextActivity();
			}
		}).start();
	}

	protected abstract void startNextActivity();
	
	protected void doStuffInBackground() {
	}
	
	protected void andFinishThisOne() {
		finish();
	}
}
