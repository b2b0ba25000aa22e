/*
 * Constructs a MemoryCleaner with the shared static context, 42 ms after a drop onto the top
 * target.
 */
package com.al.data;

final class LaunchBallTask implements Runnable {
    final FloatBall owner;

    LaunchBallTask(FloatBall ball) {
        owner = ball;
    }

    public void run() {
        new MemoryCleaner(FloatBall.context);
    }
}
