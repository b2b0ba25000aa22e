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
		// Maps the owner's stored rawX value to a key code and plays the animation for it.
		owner.owner.playAnimation(owner.owner.mapKeyCode(owner.owner.rawX));
	}
}
