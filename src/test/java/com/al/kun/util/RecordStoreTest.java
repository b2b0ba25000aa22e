/*
 * Tests RecordStore, which keeps AppRecord objects in preferences as one delimited string per key.
 * It covers saving, loading, finding by title or by appName, and deleting. It also checks that one
 * stored line that fails to parse clears the whole store.
 */
package com.al.kun.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.al.data.AppRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fills every field so that comparing toDelimitedString output checks that each one
	 * round-trips; the later test replaces the size value 1536.
	 */
	private static AppRecord record(int key, String title, String appName) {
		AppRecord record = new AppRecord();
		record.id = key;
		record.title = title;
		record.appName = appName;
		record.kind = 1;
		record.free = true;
		record.size = 1536;
		record.versionName = "1.0";
		record.iconUrl = "http://127.0.0.1/icon.png";
		record.state = 4;
		record.progress = 50;
		record.style = 1;
		record.imageDir = "frames";
		record.autoTimeout = 3;
		return record;
	}

	@Test
	public void savesLoadsFindsAndDeletes() {
		AppRecord chess = record(1, "Chess", "http://127.0.0.1/chess.apk");
		assertTrue(RecordStore.saveRecord(context, chess));
		assertTrue(RecordStore.saveRecord(context, record(2, "Go", "http://127.0.0.1/go.apk")));
		assertEquals(2, RecordStore.loadRecords(context).size());

		// Here findByKey matches the title, and findByName matches appName.
		AppRecord found = RecordStore.findByKey(context, "Chess");
		assertEquals(chess.toDelimitedString(), found.toDelimitedString());
		assertEquals(2, RecordStore.findByName(context, "http://127.0.0.1/go.apk").id);
		// A blank key finds nothing even while records are stored.
		assertNull(RecordStore.findByKey(context, " "));
		assertNull(RecordStore.findByName(context, "http://127.0.0.1/none.apk"));

		RecordStore.deleteRecord(context, chess);
		assertNull(RecordStore.findByKey(context, "Chess"));
		assertEquals(1, RecordStore.loadRecords(context).size());
	}

	@Test
	public void malformedLineClearsTheStore() {
		RecordStore.saveRecord(context, record(1, "Chess", "a"));
		// Key 9 gets a line with too few fields; commit writes it at once, before the load.
		RecordStore.getPreferences(context).edit().putString("9", "9\tno\tfields").commit();
		// The load fails as a whole, returning null rather than the one good record, and empties
		// the preferences.
		assertNull(RecordStore.loadRecords(context));
		assertTrue(RecordStore.getPreferences(context).getAll().isEmpty());

		// a number that does not parse is malformed too, and a record with no texts reads back
		AppRecord blank = new AppRecord();
		// An empty record writes and parses back, with its texts read as empty strings.
		assertTrue(blank.parseDelimited(new AppRecord().toDelimitedString()));
		assertEquals("", blank.title);
		// Replacing 1536 turns the size field into text, so parsing returns false.
		assertEquals(false, blank.parseDelimited(record(1, "x", "y").toDelimitedString().replace("1536", "big")));
	}
}
