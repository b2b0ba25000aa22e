/*
 * Decodes asset images 1 to 43 with native graphics, expecting a bitmap for every index except six
 * that must give null.
 */
package com.al.kun.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetImageLoaderTest {
	@Test
	public void everyShownIndexDecodesAndUnusedOnesAreEmpty() {
		Context context = RuntimeEnvironment.getApplication();
		for (int i = 1; i <= 43; i++) {
			// Only these six listed indices may return null; any other index in the range failing
			// to decode fails the test with its number in the message.
			if (i == 6 || i == 17 || i == 28 || i == 31 || i == 40 || i == 41) {
				assertNull("index " + i, AssetImageLoader.decodeAsset(context, i));
			} else {
				assertNotNull("index " + i, AssetImageLoader.decodeAsset(context, i));
			}
		}
	}
}
