/*
 * Checks under Robolectric that SearchBar hides its title row and shows its search row, clearing
 * and focusing the input and raising the soft keyboard, then swaps back. It also checks that one
 * click listener hears each of the three tagged buttons in turn.
 */
package com.al.kun.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchBarTest {

	@Test
	public void swapsRowsAndTellsOneListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SearchBar bar = new SearchBar(activity);
		activity.setContentView(bar);
		// Both rows are found by structure: the title row is the parent of the view tagged 10086,
		// and the search row is the input's grandparent. Moving these views into other containers
		// breaks both lookups.
		View titleRow = (View) bar.findViewWithTag(10086).getParent();
		View searchRow = (View) bar.searchInput.getParent().getParent();
		assertEquals(View.GONE, searchRow.getVisibility());

		bar.searchInput.setText("old");
		bar.showSearch();
		assertEquals(View.GONE, titleRow.getVisibility());
		assertEquals(View.VISIBLE, searchRow.getVisibility());
		assertEquals("", bar.searchInput.getText().toString());
		assertTrue(bar.searchInput.hasFocus());
		assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.isSoftInputVisible());

		bar.showTitle();
		assertEquals(View.VISIBLE, titleRow.getVisibility());
		assertEquals(View.GONE, searchRow.getVisibility());
		bar.setTitle("title");
		// The title text is expected in the title row's second child, index 1.
		assertEquals("title", ((TextView) ((android.view.ViewGroup) titleRow).getChildAt(1)).getText().toString());

		final ArrayList tags = new ArrayList();
		bar.setClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tags.add(v.getTag());
			}
		});
		// Clicking in tag order means the listener must collect the Integers 10086, 10087 and
		// 10088 in that order.
		for (int tag = 10086; tag <= 10088; tag++)
			bar.findViewWithTag(tag).performClick();
		assertEquals(Arrays.asList(10086, 10087, 10088), tags);
	}
}
