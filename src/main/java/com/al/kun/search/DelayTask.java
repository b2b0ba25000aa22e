/*
 * Counts in the background, one tick per 1 ms sleep, until the owning DotIndicator's delayTicks is
 * reached. Then, on the UI thread, it starts a fade-out on that indicator with the indicator's
 * listener. Calling reset() while the count runs starts it over, which postpones the fade.
 */
package com.al.kun.search;

import android.os.AsyncTask;
import android.view.animation.AnimationUtils;

class DelayTask extends AsyncTask<Void, Void, Void> {

	private int ticks = 0;
	boolean running = true;
	final DotIndicator owner;

	DelayTask(DotIndicator owner) {
		this.owner = owner;
	}
	
	public void reset() {
		this.ticks = 0;
	}

	@Override
	protected Void doInBackground(Void...voids) {
		while(running){
			try {
				Thread.sleep(1);
				this.ticks += 1;
				if (this.ticks == this.owner.delayTicks) {
					running = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void param) {
		//run animation
		this.owner.animation = AnimationUtils.loadAnimation(this.owner.getContext(), android.R.anim.fade_out);
		this.owner.animation.setAnimationListener(this.owner.listener);
		this.owner.startAnimation(this.owner.animation);
	}
}
