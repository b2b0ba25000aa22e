package com.al.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

/**
 * Builds the ball's frame animations from the frame images under FloatBall.imageDir: the frames of
 * one zone are imageDir/resPath/zone/0.png, 1.png, ... in order, each shown for 100 ms, once.
 */
public class AnimationLoader {

	/**
	 * The one loader for the process. The context of the first call is kept and used by every
	 * later call.
	 */
	private static AnimationLoader instance;

	private Context context;

	public static AnimationLoader getInstance(Context context) {
		if (instance == null) {
			instance = new AnimationLoader(context);
		}
		return instance;
	}

	private AnimationLoader(Context context) {
		this.context = context;
	}

	/**
	 * The zone's frames as one animation, or null when the zone has no frame images.
	 */
	public AnimationDrawable createAnimation(String resPath, int zone) {
		// For example, resPath "ball" and zone 2 read their frames from imageDir/ball/2.
		File dir = new File(FloatBall.imageDir + File.separator + resPath, String.valueOf(zone));
		AnimationDrawable animation = new AnimationDrawable();
		// Frames are read from 0.png upward until the first number that does not decode. With 0, 1
		// and 3 present, only 0 and 1 are used.
		for (int i = 0;; i++) {
			Bitmap frame = BitmapFactory.decodeFile(new File(dir, i + ".png").getPath());
			if (frame == null) {
				break;
			}
			animation.addFrame(new BitmapDrawable(context.getResources(), frame), 100);
		}
		// This also covers a folder that does not exist.
		if (animation.getNumberOfFrames() == 0) {
			return null;
		}
		// Played once, n frames take n × 100 ms. For example, 8 frames last 800 ms.
		animation.setOneShot(true);
		return animation;
	}
}
