/*
 * Checks EventDispatcher's static registry: of listeners sharing an id only the first registered
 * hears dispatches, listeners are called in registration order, and unregisterById removes by id
 * while ignoring unknown ids.
 */
package com.al.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class EventDispatcherTest {

	private final List<String> heard = new ArrayList<String>();

	/**
	 * Each callback appends name, kind and record id to heard, so one list shows both who heard
	 * and in what order.
	 */
	private DispatchListener listener(final int id, final String name) {
		return new DispatchListener() {
			public int getId() {
				return id;
			}

			public void onStart(AppRecord entry) {
				heard.add(name + " start " + (entry == null ? null : entry.id));
			}

			public void onEvent(AppRecord entry, int type) {
				heard.add(name + " event " + entry.id + " " + type);
			}

			public void onEnd(AppRecord entry) {
				heard.add(name + " end " + entry.id);
			}
		};
	}

	@After
	public void tearDown() {
		// The registry is static, so it is cleared after each test to keep listeners from leaking
		// into the next.
		EventDispatcher.clear();
	}

	@Test
	public void dispatchesToTheFirstListenerOfEachId() {
		AppRecord record = new AppRecord();
		record.id = 5;
		EventDispatcher.register(listener(1, "a"));
		EventDispatcher.register(listener(1, "b"));
		EventDispatcher.register(listener(2, "c"));

		EventDispatcher.dispatchStart(record);
		EventDispatcher.dispatchEvent(record, 40);
		EventDispatcher.dispatchEnd(record);
		assertEquals(Arrays.asList("a start 5", "c start 5", "a event 5 40", "c event 5 40", "a end 5",
				"c end 5"), heard);

		heard.clear();
		EventDispatcher.unregisterById(1);
		EventDispatcher.unregisterById(9);
		// With a null record only onStart is heard; onEvent and onEnd here read entry.id, and
		// nothing is recorded for them.
		EventDispatcher.dispatchStart(null);
		EventDispatcher.dispatchEvent(null, 1);
		EventDispatcher.dispatchEnd(null);
		assertEquals(Arrays.asList("c start null"), heard);
	}
}
