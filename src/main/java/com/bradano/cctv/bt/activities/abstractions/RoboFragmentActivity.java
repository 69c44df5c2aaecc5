/*
 * On every resume, runs doStuffInBackground on a new thread and pauses for minDisplayMs when
 * isResumed is false. It then calls startConnection from that same worker thread, so
 * implementations must post any UI work back to the main thread.
 */
package com.bradano.cctv.bt.activities.abstractions;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class RoboFragmentActivity extends FragmentActivity {

	protected boolean isResumed = false;
	
	protected int minDisplayMs = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		final long start = System.currentTimeMillis();

		new Thread(new Runnable() {
			@Override
			public void run() {

				RoboFragmentActivity.this.doStuffInBackground();

				long doStuffTimeMs = System.currentTimeMillis() - start;

				if(! isResumed) {
					try {
						Thread.sleep(minDisplayMs);
					} catch (InterruptedException e) {
						Thread.interrupted();
					}
				}

				RoboFragmentActivity.this.startConnection();
			}
		}).start();
	}

	protected void doStuffInBackground() {
	}

	protected abstract void startConnection();

	protected void andFinishThisOne() {
		finish();
	}
}
