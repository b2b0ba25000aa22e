/*
 * Hides the top FloatingView target 900 ms after a drop onto it.
 */
package com.al.data;

final class HideRamTask implements Runnable {
    final FloatBall owner;

    HideRamTask(FloatBall ball) {
        owner = ball;
    }

    public void run() {
        FloatingView.getInstance(FloatBall.context, 1).hide();
    }
}
