/*
 * For zone 7, makes the hidden icon visible, starts the frames, and after frame count times 100
 * plus 200 ms posts FrameEndTask, for example 1200 ms for ten frames.
 */
package com.al.data;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;

final class FrameStartTask implements Runnable {
    final FloatBall owner;
    final AnimationDrawable frames;

    FrameStartTask(FloatBall ball, AnimationDrawable drawable) {
        owner = ball;
        frames = drawable;
    }

    public void run() {
        owner.icon.setVisibility(View.VISIBLE);
        frames.start();
        new Handler().postDelayed(new FrameEndTask(this), frames.getNumberOfFrames() * 100 + 200);
    }
}
