/*
 * Starts frames for zones 2, 4 and 6, then posts a RefreshRunnable after frame count times 100 ms,
 * without the 200 ms margin the other starters add.
 */
package com.al.data;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

final class StartAnimTask implements Runnable {
    final FloatBall owner;
    final AnimationDrawable frames;

    StartAnimTask(FloatBall ball, AnimationDrawable drawable) {
        owner = ball;
        frames = drawable;
    }

    public void run() {
        frames.start();
        new Handler().postDelayed(new RefreshRunnable(this), frames.getNumberOfFrames() * 100);
    }
}
