/*
 * A Runnable whose run starts the stored AnimationDrawable, so the start can be posted to a queue
 * and happen later.
 */
package com.al.data;

import android.graphics.drawable.AnimationDrawable;

class AnimationStarter implements Runnable
{
	final AnimationDrawable animation;
	final FloatBall owner;

	AnimationStarter(FloatBall floatBall, AnimationDrawable animationdrawable)
	{
		owner = floatBall;
		animation = animationdrawable;
	}

	@Override
	public void run()
	{
		animation.start();
	}
}
