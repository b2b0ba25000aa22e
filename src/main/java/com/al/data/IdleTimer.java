/*
 * A countdown whose only work is at its end: onFinish snaps the owning FloatBall to its nearest
 * edge, then calls restartIdleTimer(1).
 */
package com.al.data;

import android.os.CountDownTimer;

class IdleTimer extends CountDownTimer
{
	final FloatBall owner;

	IdleTimer(FloatBall floatBall, long millisInFuture,
			long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		owner = floatBall;
	}

	@Override
	public void onFinish()
	{
		owner.snapToNearestEdge();
		owner.restartIdleTimer(1);
	}

	@Override
	public void onTick(long millisUntilFinished)
	{

	}
}
