/*
 * After the launch frames end, moves the ball to the right edge at vertical center and shows the
 * resting image for the right-edge zone.
 */
package com.al.data;

final class FrameEndTask implements Runnable {
    final FrameStartTask parent;

    FrameEndTask(FrameStartTask task) {
        parent = task;
    }

    public void run() {
        FloatBall ball = parent.owner;
        ball.moveTo(ball.screenWidth, ball.screenHeight / 2 - ball.iconHeight / 2);
        parent.owner.playAnimation(parent.owner.getZone(parent.owner.screenWidth));
    }
}
