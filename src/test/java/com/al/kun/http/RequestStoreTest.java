/*
 * Exercises HttpRequest and RequestStore against a StandInServer that serves a temporary folder
 * holding a.txt with the text hello. The tests run a queued GET on a worker thread and check the
 * listener's state sequence, and send a POST built by setting private Url fields through
 * reflection. They also walk the failure, done, abort and reset states and accept a 204 reply with
 * no body. tearDown closes each test's server.
 */
package com.al.kun.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestStoreTest {

	private Context context;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		File dir = Files.createTempDirectory("files").toFile();
		Files.write(new File(dir, "a.txt").toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		server = new StandInServer(dir, 0);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	@Test
	public void queuedGetRunsOnTheWorkerWithItsHeaders() throws Exception {
		Url url = new Url(server.fileUrl("a.txt"));
		// The header value is an int; the server receives its decimal text, "7".
		url.putHeader("X-Kind", 7);
		HttpRequest request = new HttpRequest(context, url);
		final List<Integer> states = new ArrayList<Integer>();
		final Thread[] thread = new Thread[1];
		request.setListener(new TaskCallback() {
			// Records each state and the thread that reported it.
			public void onStateChanged(HttpTask task, int state) {
				states.add(state);
				thread[0] = Thread.currentThread();
			}
		});
		new RequestStore().submit(request);
		// Waits up to 100 × 50 ms = 5 s for the worker to finish.
		for (int i = 0; i < 100 && request.getState() != HttpTask.STATE_DONE; i++) {
			Thread.sleep(50);
		}

		assertEquals(Arrays.asList(HttpTask.STATE_CONNECTING, HttpTask.STATE_DONE), states);
		// The callbacks run on a thread other than the test's.
		assertNotSame(Thread.currentThread(), thread[0]);
		StandInServer.Request got = server.getRequests().get(0);
		assertEquals("GET", got.method);
		assertEquals("7", got.headers.get("X-Kind"));
		assertEquals("hello", new Scanner(request.getResponseStream()).next());
		assertEquals("bytes", request.getResponseHeaders().get("Accept-Ranges"));
	}

	@Test
	public void postSendsItsParamsToTheBareAddress() throws Exception {
		Url url = new Url(server.fileUrl("a.txt"));
		// Method 1 selects POST; method and params are set through reflection on the private
		// fields.
		field(url, "method").set(url, 1);
		Map params = (Map) field(url, "params").get(url);
		params.put("a", 1);
		params.put("b", "x y");
		assertTrue(new HttpRequest(context, url).execute());

		StandInServer.Request got = server.getRequests().get(0);
		assertEquals("POST", got.method);
		assertEquals("/files/a.txt", got.target);
		// The params travel form-encoded in the body, with the space as +, and the target has no
		// query string.
		assertEquals("a=1&b=x+y", got.body);
	}

	@Test
	public void failuresLeaveTheirStates() throws Exception {
		// Binding port 0 and closing it leaves a local port with no listener, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		HttpRequest refused = new HttpRequest(context, new Url("http://127.0.0.1:" + closed.getLocalPort() + "/"));
		assertFalse(refused.execute());
		assertEquals(HttpTask.STATE_EMPTY, refused.getState());
		assertNotNull(refused.getError());

		// a non-2xx reply ends empty, as a failure does
		HttpRequest missing = new HttpRequest(context, new Url(server.fileUrl("none")));
		assertFalse(missing.execute());
		assertEquals(HttpTask.STATE_EMPTY, missing.getState());

		// done: execute does not run again, abort empties it, reset queues it
		HttpRequest done = new HttpRequest(context, new Url(server.fileUrl("a.txt")));
		assertTrue(done.execute());
		// A finished request does not run again: only the missing and done requests reached the
		// server.
		assertFalse(done.execute());
		assertEquals(2, server.getRequests().size());
		done.abort();
		assertEquals(HttpTask.STATE_EMPTY, done.getState());
		assertNull(done.getResponseStream());
		done.reset();
		assertEquals(HttpTask.STATE_QUEUE, done.getState());

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, execute fails and leaves STATE_NO_NETWORK.
		shadowOf(cm).setActiveNetworkInfo(null);
		HttpRequest offline = new HttpRequest(context, new Url(server.fileUrl("a.txt")));
		assertFalse(offline.execute());
		assertEquals(HttpTask.STATE_NO_NETWORK, offline.getState());
	}

	@Test
	public void aReplyWithoutABodyIsDone() throws Exception {
		server.close();
		server = new StandInServer(Files.createTempDirectory("files").toFile(), 0) {
			@Override
			protected void respond(Request request, OutputStream out) throws IOException {
				// Every request gets 204 with no headers and no body.
				send(out, "204 No Content", new String[0], new byte[0]);
			}
		};
		HttpRequest request = new HttpRequest(context, new Url(server.fileUrl("a.txt")));
		assertTrue(request.execute());
		assertEquals(HttpTask.STATE_DONE, request.getState());
		// A done request with an empty reply has no response stream.
		assertNull(request.getResponseStream());
	}

	/**
	 * Looks the field up on the object's own class only, so inherited fields are not found, and
	 * opens it for access.
	 */
	private static Field field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
