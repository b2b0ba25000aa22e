/*
 * Runs 900 ms after a drop on the bottom target, once the fade ends. It passes true to
 * setLauncherDisabled, hides both views, and parks the ball at mid-height on the right edge.
 */
package com.al.data;

final class SettleTask implements Runnable {
    final FloatBall owner;

    SettleTask(FloatBall ball) {
        owner = ball;
    }

    public void run() {
        Utils.setLauncherDisabled(FloatBall.context, true);
        FloatingView.getInstance(FloatBall.context, 2).hide();
        owner.hide();
        owner.moveTo(owner.screenWidth, owner.screenHeight / 2);
    }
}
