/*
 * Drives the search and download screens under Robolectric against a StandInServer on port 18080,
 * which serves a temporary folder of PNG icons and one APK and records each request and report.
 * setUp resets the DownloadManager singleton and EventDispatcher so each test starts empty.
 * waitFor then pumps the main looper while background work finishes, and find, texts, label and
 * requests read the resulting view tree and request log. The tests cover search input, list limits
 * and failures, row icons, download-event labels, the storage check before a download,
 * notification ids and the status panel.
 */
package com.al.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.al.kun.search.ThumbnailView;
import com.al.kun.task.DownloadManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private StandInServer server;
	private Activity activity;
	/**
	 * 4096 bytes, the 4 KB size the storage test compares free space against; each byte is filled
	 * with its index cast to byte so the downloaded copy can be checked byte by byte.
	 */
	private byte[] app = new byte[4096];

	@Before
	public void setUp() throws Exception {
		// runs what an earlier test left posted before the singletons are reset
		activity = Robolectric.setupActivity(Activity.class);
		// Clears DownloadManager's static instance through reflection so a download from one test
		// does not carry into the next; the private field name must match.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		EventDispatcher.clear();
		// Makes Environment report external storage as mounted for the download path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File files = folder.getRoot();
		new File(files, "icons").mkdir();
		new File(files, "apps").mkdir();
		// each icon is 10 pixels wider than its record's id
		for (int i = 1; i <= 5; i++) {
			// Icons are 11 to 15 pixels wide and 4 high; the icon test identifies each row's
			// bitmap by this width.
			ImageIO.write(new BufferedImage(i + 10, 4, BufferedImage.TYPE_INT_RGB), "png", new File(files, "icons/" + i + ".png"));
		}
		for (int i = 0; i < app.length; i++) {
			app[i] = (byte) i;
		}
		// Only record 4 has a downloadable file, served under /files/apps/4.apk.
		Files.write(new File(files, "apps/4.apk").toPath(), app);
		server = new StandInServer(files, 18080);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/**
	 * Checks done each round, idling the main looper 20 ms and sleeping 20 ms so worker threads
	 * and posted UI work both advance; fails with "timed out" once 10 seconds pass.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/**
	 * Depth-first search that returns the first view of the given type, the root included, or null
	 * when there is none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects the text of every TextView in pre-order; Buttons are TextViews, so row labels
	 * appear too.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts;
	}

	/**
	 * Counts logged requests whose target starts with prefix, so "/list" also counts
	 * "/list?q=tide".
	 */
	private int requests(String prefix) {
		int count = 0;
		for (StandInServer.Request request : server.getRequests()) {
			count += request.target.startsWith(prefix) ? 1 : 0;
		}
		return count;
	}

	/**
	 * Builds a fresh SearchBar, searches, and waits until the list holds exactly rows children.
	 */
	private ListView searchFor(String keyword, final int rows) throws Exception {
		SearchBar bar = new SearchBar(activity);
		activity.setContentView(bar);
		bar.search(keyword);
		final ListView list = find(bar, ListView.class);
		waitFor(() -> list.getChildCount() == rows);
		return list;
	}

	/**
	 * Reads the Button text of the row tagged with the record id; throws if no row carries that
	 * tag.
	 */
	private static String label(ListView list, int id) {
		return find(list.findViewWithTag(id), Button.class).getText().toString();
	}

	@Test
	public void searchAsksTheServerAndShowsTheMatchingRows() throws Exception {
		SearchBar bar = new SearchBar(activity);
		activity.setContentView(bar);
		// The view next to the input field acts as the search button.
		View icon = ((ViewGroup) bar.input.getParent()).getChildAt(1);
		bar.input.setText("   ");
		// A blank input only shows a toast and sends no request.
		icon.performClick();
		assertEquals("输入不能为空！", ShadowToast.getTextOfLatestToast());
		bar.input.setText("CHESS");
		icon.performClick();
		// The second click while the first search runs only shows the busy tip, giving two toasts
		// and one /list request in all.
		icon.performClick();
		assertEquals(Constants.SEARCH_BUSY_TIP, ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		final ListView list = find(bar, ListView.class);
		waitFor(() -> list.getChildCount() == 2);
		List<String> shown = texts(list);
		// Sizes are shown in KB with one decimal place.
		assertTrue(shown.toString(), shown.contains("Chess Club") && shown.contains("3.0" + Constants.KB_UNIT));
		assertTrue(shown.contains("Chess Clock") && shown.contains("2.0" + Constants.KB_UNIT));
		assertEquals(1, requests("/list"));
		// onRefresh freed the box: the next search runs
		bar.searchFor(" tide ");
		waitFor(() -> list.getChildCount() == 1 && texts(list).contains("Tide Table"));
		assertEquals(2, ShadowToast.shownToastCount());
		// The keyword reaches the server trimmed, and this search adds no toast.
		assertEquals(1, requests("/list?q=tide"));
	}

	@Test
	public void listShowsAtMostItsRowsAndFreesTheCallerWhenTheRequestFails() throws Exception {
		final int[] refreshed = new int[1];
		// The callback counts refreshes; the last argument caps the list at two rows, so the
		// reload with an empty keyword fills only two.
		KeywordListLayout layout = new KeywordListLayout(activity, () -> refreshed[0]++, 2);
		activity.setContentView(layout);
		final ListView list = find(layout, ListView.class);
		layout.reload("");
		waitFor(() -> refreshed[0] == 1);
		assertEquals(2, list.getAdapter().getCount());
		// With the server gone, reload must still call back once, and the list keeps record 1 at
		// the top.
		server.close();
		layout.reload("tide");
		waitFor(() -> refreshed[0] == 2);
		assertEquals(1, ((AppRecord) list.getAdapter().getItem(0)).id);
	}

	@Test
	public void aServerErrorFreesTheSearchForTheNext() throws Exception {
		server.close();
		final int[] failures = { 1 };
		// Rebuilds the server on the same port; failures[0]-- > 0 holds only for the first /list
		// request, so just the first search gets a 500.
		server = new StandInServer(folder.getRoot(), 18080) {
			@Override
			protected void respond(Request request, OutputStream out) throws IOException {
				if (request.target.startsWith("/list") && failures[0]-- > 0) {
					send(out, "500 Internal Server Error", new String[0], new byte[0]);
				} else {
					super.respond(request, out);
				}
			}
		};
		final SearchBar bar = new SearchBar(activity);
		activity.setContentView(bar);
		bar.search("chess");
		// Waits on the private searching flag, which must drop after the error so the next search
		// can run.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(bar, "searching"));
		bar.search("tide");
		final ListView list = find(bar, ListView.class);
		waitFor(() -> list.getChildCount() == 1 && texts(list).contains("Tide Table"));
		assertEquals(2, requests("/list"));
		// The failed search shows no toast.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void rowsGetTheirIconsAndFollowTheDownloadEvents() throws Exception {
		final ListView list = searchFor("chess", 2);
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				ImageView image = find(find(row, ThumbnailView.class), ImageView.class);
				// Each row's tag is its record id, and its thumbnail must hold the icon whose
				// width is that id plus 10, for example 12 for record 2.
				if (((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != (Integer) row.getTag() + 10) {
					return false;
				}
			}
			return true;
		});
		// One icon request per shown row.
		assertEquals(2, requests("/files/icons/"));
		AppRecord event = new AppRecord();
		event.id = 2;
		// Progress 40 for record 2 turns its row to the waiting label and stores the progress on
		// the record in adapter position 1, while row 1 is unchanged.
		EventDispatcher.dispatchEvent(event, 40);
		waitFor(() -> label(list, 2).equals(Constants.WAITING_LABEL));
		assertEquals(40, ((AppRecord) list.getAdapter().getItem(1)).progress);
		assertEquals(Constants.DOWNLOAD_LABEL, label(list, 1));
		// another kind of record with the same id leaves the row alone
		AppRecord other = new AppRecord();
		other.id = 2;
		other.kind = 1;
		EventDispatcher.dispatchEvent(other, -1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Constants.WAITING_LABEL, label(list, 2));
		// Progress -1 shows the retry label.
		EventDispatcher.dispatchEvent(event, -1);
		waitFor(() -> label(list, 2).equals(Constants.RETRY_LABEL));
		// Ending the download restores the download label and leaves the record in state 4.
		EventDispatcher.dispatchEnd(event);
		waitFor(() -> label(list, 2).equals(Constants.DOWNLOAD_LABEL));
		assertEquals(4, ((AppRecord) list.getAdapter().getItem(1)).state);
	}

	@Test
	public void tappingARowDownloadsTheAppWhenThereIsRoom() throws Exception {
		final ListView list = searchFor("tide", 1);
		final AppRecord record = (AppRecord) list.getAdapter().getItem(0);
		// 4 KB free is not more than the app's 4 KB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 1, 1);
		find(list.getChildAt(0), Button.class).performClick();
		assertEquals(StringDecoder.lowStorageTip, ShadowToast.getTextOfLatestToast());
		// Two free blocks, twice the space of the first case, leave room, so this click starts the
		// download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10, 2, 2);
		find(list.getChildAt(0), Button.class).performClick();
		// Finished when the record reaches state 4 and the server has received exactly one report.
		waitFor(() -> record.state == 4 && server.getReports().size() == 1);
		assertEquals(1, requests("/files/apps/4.apk"));
		// The saved file must match the served bytes exactly.
		assertArrayEquals(app, Files.readAllBytes(Utils.getExternalDirFile(activity, "4.apk", 4, 0).toPath()));
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The finished download's notification is read back under id 200004 for record 4.
		Notification notification = shadowOf(manager).getNotification(200004);
		assertEquals("100%    0.9", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("4,3;", server.getReports().get(0).get("data"));
		assertEquals("0", server.getReports().get(0).get("kind"));
		// After the download the row shows the plain download label again.
		assertEquals(Constants.DOWNLOAD_LABEL, label(list, 4));
	}

	@Test
	public void notificationIdsKeepTheKindsApart() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Both calls use id 7 but kinds 1 and 2, which land under ids 800007 and 0, so neither
		// notification replaces the other.
		NetworkUtils.showNotification(activity, 1, "t", 7, 0, new Intent(), "a", 101, 1);
		NetworkUtils.showNotification(activity, 1, "t", 7, 0, new Intent(), "b", 5, 2);
		assertEquals("a", shadowOf(manager).getNotification(800007).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Only the kind 2 notification, with progress 5, puts a percentage before its text.
		assertEquals("5%    b", shadowOf(manager).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void statusPanelShowsTheTopicAndItsList() throws Exception {
		// The panel's first child is the header and its second the content area.
		StatusPanel panel = new StatusPanel(activity);
		activity.setContentView(panel);
		LinearLayout header = (LinearLayout) panel.getChildAt(0);
		ViewGroup content = (ViewGroup) panel.getChildAt(1);
		TaskInfo info = new TaskInfo();
		info.colors = "#ff0000";
		info.query = "star";
		info.title = "Stars";
		panel.bindInfo(info);
		// A single color becomes a two-stop gradient of that color.
		assertArrayEquals(new int[] { 0xffff0000, 0xffff0000 }, ((GradientDrawable) header.getBackground()).getColors());
		assertEquals("Stars", ((TextView) header.getChildAt(0)).getText().toString());
		// Binding a topic hides the content's first child and shows the list, which loads rows for
		// the query.
		assertEquals(View.GONE, content.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
		final ListView list = find(content, ListView.class);
		waitFor(() -> list.getChildCount() == 1);
		assertTrue(texts(list).contains("Star Notes"));
		info.colors = "#ff0000, #00ff00,#0000ff";
		panel.bindInfo(info);
		// Spaces around the commas are accepted, and only the first two of the three colors are
		// used.
		assertArrayEquals(new int[] { 0xffff0000, 0xff00ff00 }, ((GradientDrawable) header.getBackground()).getColors());
		// Rebinding keeps the list limited to the star query.
		assertFalse(texts(list).contains("Tide Table"));
	}
}
