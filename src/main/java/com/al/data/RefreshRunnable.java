package com.al.data;

class RefreshRunnable implements Runnable
{
	final StartAnimTask owner;

	RefreshRunnable(StartAnimTask task)
	{
		owner = task;
	}

	@Override
	public void run()
	{
		// Plays the animation of the zone that the owner's stored rawX falls in.
		owner.owner.playAnimation(owner.owner.getZone(owner.owner.rawX));
	}
}
