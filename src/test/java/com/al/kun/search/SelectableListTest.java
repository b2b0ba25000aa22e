/*
 * Exercises SelectableList and DotIndicator with three plain views in a list 300 wide and 200
 * high. setUp records each onItemSelected position and asks for item 2. The root joins the window
 * only inside each test, so a test can check that selection waits for the first layout. One test
 * follows the dots' highlight and their fade-out. The other checks page geometry, and that
 * inserting an item ahead of the selected one keeps the same view selected.
 */
package com.al.kun.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectableListTest {

	private Activity activity;
	private ArrayList views = new ArrayList();
	private ArrayList selected = new ArrayList();
	private SelectableList list;
	private ListAdapter adapter;
	private LinearLayout root;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 0; i < 3; i++)
			views.add(new View(activity));
		list = new SelectableList(activity, 3);
		list.setItemListener(new ItemListener() {
			public void onItemSelected(int position) {
				selected.add(position);
			}
			public void onSelectionChanged(int position, int direction) {}
			public void onItemClick(View view, int position) {}
		});
		adapter = new ListAdapter(views);
		// The 2 passed here is the position the first layout is expected to select and scroll to.
		list.setAdapter(adapter, 2);
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(list, 300, 200);
	}

	@Test
	public void dotsFollowTheListAndFadeOut() throws Exception {
		DotIndicator dots = new DotIndicator(activity);
		dots.delayTicks = 20;
		root.addView(dots);
		activity.setContentView(root);
		// Idling the main looper runs the pending layout before the dots are tied to the list.
		shadowOf(Looper.getMainLooper()).idle();
		dots.setSource(list);
		list.setSelection(1);
		dots.setPosition(list.getScrollX(), 0, 0, 0);
		final ArrayList xs = new ArrayList();
		// This Canvas subclass records only the x of each drawCircle call, so the assertions see
		// the order and places of the circles.
		dots.draw(new Canvas(Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				xs.add(cx);
			}
		});
		// three dots, then the highlight over the second one
		assertEquals(4, xs.size());
		assertEquals((Float) xs.get(1), (Float) xs.get(3), 0.01f);

		// the countdown ends, the fade plays and hides the dots
		for (int i = 0; i < 200 && dots.animation == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.GONE, dots.getVisibility());
		// Any new position brings the hidden dots back.
		dots.setPosition(0, 0, 0, 0);
		assertEquals(View.VISIBLE, dots.getVisibility());
	}

	@Test
	public void pagesWaitForLayoutAndKeepTheirItem() {
		// before the first layout the selection only waits
		assertTrue(selected.isEmpty());
		activity.setContentView(root);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, selected.get(0));
		// 600 is page 2 times the page width of 300.
		assertEquals(600, list.getScrollX());
		for (int i = 0; i < 3; i++) {
			assertEquals(300 * i, list.getChildAt(i).getLeft());
			assertEquals(300, list.getChildAt(i).getWidth());
			assertEquals(200, list.getChildAt(i).getHeight());
		}
		// a new item ahead of the selected one: the list stays on the same view
		View selectedView = (View) views.get(2);
		views.add(0, new View(activity));
		adapter.notifyDataSetChanged();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list.getChildCount());
		assertEquals(selectedView, list.getChildAt(3));
		// The selected view has moved from index 2 to 3, so the scroll follows it to 3 × 300 =
		// 900.
		assertEquals(900, list.getScrollX());
	}
}
