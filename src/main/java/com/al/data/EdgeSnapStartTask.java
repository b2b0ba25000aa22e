/*
 * Starts the posted zone 0 animation frames, then schedules a SnapTask after frame count times 100
 * plus 200 ms, for example 1000 ms for eight frames.
 */
package com.al.data;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

final class EdgeSnapStartTask implements Runnable {
    final FloatBall owner;
    final AnimationDrawable frames;

    EdgeSnapStartTask(FloatBall ball, AnimationDrawable drawable) {
        owner = ball;
        frames = drawable;
    }

    public void run() {
        frames.start();
        new Handler().postDelayed(new SnapTask(this), frames.getNumberOfFrames() * 100 + 200);
    }
}
