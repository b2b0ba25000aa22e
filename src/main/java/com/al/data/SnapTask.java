/*
 * After the zone 0 frames, shows the resting image for whichever zone the current rawX falls in.
 */
package com.al.data;

final class SnapTask implements Runnable {
    final EdgeSnapStartTask parent;

    SnapTask(EdgeSnapStartTask task) {
        parent = task;
    }

    public void run() {
        parent.owner.playAnimation(parent.owner.getZone(parent.owner.rawX));
    }
}
