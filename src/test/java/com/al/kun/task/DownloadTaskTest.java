/*
 * Runs DownloadTask, DownloadManager and TaskDao against a local HTTP server that serves a temp
 * folder under /files/, honours Range headers and logs every request. Each test writes 20000
 * seeded random bytes as app.bin and listens to a task through Heard. It polls until a given state
 * is heard, then checks the file on disk, the Range headers and request count the server saw, and
 * the TaskDao rows. newManager clears the manager singleton by reflection so that getInstance
 * builds a fresh one, as after a restart.
 */
package com.al.kun.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

	private Context context;
	private StandInServer server;
	private File dir;
	/**
	 * Filled from Random(7), so every run serves the same 20000 bytes.
	 */
	private byte[] data = new byte[20000];

	/** What a task's listener heard: the states in order and the bytes of each read. */
	static class Heard implements TaskListener {
		final List<Integer> states = new ArrayList<Integer>();
		/**
		 * The sum of every bytesRead reported, so after a resumed download it leaves out the bytes
		 * already on disk.
		 */
		long bytes;

		/**
		 * These methods are synchronized because the listener calls can come from another thread
		 * than the one polling has().
		 */
		public synchronized void onStateChange(DownloadTask task, int state) {
			states.add(state);
		}

		public synchronized void onProgress(DownloadTask task, long bytesRead) {
			bytes += bytesRead;
		}

		synchronized boolean has(int state) {
			return states.contains(state);
		}
	}

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		newManager();
		dir = Files.createTempDirectory("files").toFile();
		new Random(7).nextBytes(data);
		Files.write(new File(dir, "app.bin").toPath(), data);
		// Port 0 lets the server take a free port; fileUrl builds addresses with it.
		server = new StandInServer(dir, 0);
	}

	@After
	public void tearDown() throws Exception {
		server.close();
	}

	/** A manager as after a restart: the last one is forgotten. */
	private DownloadManager newManager() throws Exception {
		// This reflection depends on the private static field name instance. After it is cleared,
		// getInstance builds a manager that reads the TaskDao rows again.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return DownloadManager.getInstance(context);
	}

	/** Waits until the listener has heard the state, after the task has saved it. */
	private static void waitFor(Heard heard, int state) throws InterruptedException {
		// At most 200 polls of 50 ms, about 10 s, before the assertion fails.
		for (int i = 0; i < 200 && !heard.has(state); i++) {
			Thread.sleep(50);
		}
		assertTrue(heard.has(state));
	}

	private static Heard listen(DownloadTask task) {
		Heard heard = new Heard();
		task.setListener(heard);
		return heard;
	}

	/**
	 * Scans every row and returns the first with this URL, or null when none has it.
	 */
	private TaskInfo row(String url) {
		for (Object o : new TaskDao(context).queryAll()) {
			TaskInfo info = (TaskInfo) o;
			if (url.equals(info.url)) {
				return info;
			}
		}
		return null;
	}

	@Test
	public void downloadsWholeFileWithItsRow() throws Exception {
		File target = new File(dir, "out.bin");
		DownloadTask task = new DownloadTask(server.fileUrl("app.bin"), target, 0);
		Heard heard = listen(task);
		task.start();
		waitFor(heard, DownloadTask.STATE_FINISHED);

		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		// The download goes through target + ".tmp", which must be gone once it finishes.
		assertFalse(new File(target + ".tmp").exists());
		assertEquals(Arrays.asList(DownloadTask.STATE_WAITING, DownloadTask.STATE_DOWNLOADING,
				DownloadTask.STATE_FINISHED), heard.states);
		assertEquals(data.length, heard.bytes);
		assertEquals(data.length, task.getTotalBytes());
		// Even a fresh download sends a range from byte 0, so this server answers 206 with the
		// whole file.
		assertEquals("bytes=0-", server.getRequests().get(0).headers.get("Range"));
		TaskInfo info = row(task.getUrl());
		assertEquals(DownloadTask.STATE_FINISHED, info.state);
		assertEquals(target.toString(), info.filePath);

		// an existing file is done at once, without a request
		DownloadTask again = new DownloadTask(server.fileUrl("app.bin"), target, 0);
		again.start();
		// The state is read right after start with no wait, so an existing target must be seen as
		// finished at once.
		assertEquals(DownloadTask.STATE_FINISHED, again.getState());
		assertEquals(1, server.getRequests().size());
	}

	@Test
	public void modeOneResumesTheTmpFile() throws Exception {
		File target = new File(dir, "part.bin");
		FileOutputStream out = new FileOutputStream(target + ".tmp");
		out.write(data, 0, 5000);
		out.close();
		DownloadTask task = new DownloadTask(server.fileUrl("app.bin"), target, 1);
		Heard heard = listen(task);
		task.start();
		waitFor(heard, DownloadTask.STATE_FINISHED);

		assertEquals("bytes=5000-", server.getRequests().get(0).headers.get("Range"));
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		// the count goes on from the part already there
		assertEquals(data.length, task.getDownloadedBytes());
		// The listener hears only the 15000 new bytes, while getDownloadedBytes counts on from
		// 5000, so 15000 + 5000 = 20000.
		assertEquals(data.length, heard.bytes + 5000);

		// a server without byte ranges: one retry fetches the whole file, and no other is left queued
		server.close();
		// This server answers every request with 200 and the whole file, ignoring Range, so the
		// test expects the task to retry from byte 0.
		server = new StandInServer(dir, 0) {
			@Override
			protected void respond(Request request, OutputStream out) throws IOException {
				send(out, "200 OK", new String[0], data);
			}
		};
		File whole = new File(dir, "whole.bin");
		out = new FileOutputStream(whole + ".tmp");
		out.write(data, 0, 5000);
		out.close();
		DownloadTask plain = new DownloadTask(server.fileUrl("app.bin"), whole, 1);
		Heard fetched = listen(plain);
		plain.start();
		waitFor(fetched, DownloadTask.STATE_FINISHED);
		assertArrayEquals(data, Files.readAllBytes(whole.toPath()));
		// The pause lets any further queued request reach the server before the count, which must
		// stay at two: the first try and one retry.
		Thread.sleep(300);
		assertEquals(2, server.getRequests().size());
		assertEquals("bytes=0-", server.getRequests().get(1).headers.get("Range"));
	}

	@Test
	public void newManagerDropsDoneBlankAndOldRowsAndReloadsTheRestAsError() throws Exception {
		TaskDao dao = new TaskDao(context);
		long now = System.currentTimeMillis();
		// Row 0 is the only fetchable address. Row 3 is finished, row 4 has a blank URL, and row 5
		// is made 31 days old below.
		String[] urls = { server.fileUrl("app.bin"), "http://127.0.0.1:9/b", "http://127.0.0.1:9/c",
				"http://127.0.0.1:9/done", " ", "http://127.0.0.1:9/old" };
		int[] states = { DownloadTask.STATE_WAITING, DownloadTask.STATE_DOWNLOADING,
				DownloadTask.STATE_PAUSE, DownloadTask.STATE_FINISHED, DownloadTask.STATE_WAITING,
				DownloadTask.STATE_WAITING };
		for (int i = 0; i < urls.length; i++) {
			TaskInfo info = new TaskInfo();
			info.url = urls[i];
			info.filePath = new File(dir, "f" + i).toString();
			info.state = states[i];
			// 31L keeps the sum in long: 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms, past the int
			// maximum of 2,147,483,647.
			info.creationTime = i == 5 ? now - 31L * 24 * 60 * 60 * 1000 : now;
			dao.insert(info);
		}
		DownloadManager manager = newManager();

		List tasks = manager.getTasks();
		// Only rows 0, 1 and 2 are expected to survive, and each of them, waiting, downloading or
		// paused, is reloaded as error.
		assertEquals(3, tasks.size());
		for (Object task : tasks) {
			assertEquals(DownloadTask.STATE_ERROR, ((DownloadTask) task).getState());
		}
		assertEquals(3, dao.queryAll().size());

		// resume restarts an errored task: it downloads
		DownloadTask first = (DownloadTask) tasks.get(0);
		Heard heard = listen(first);
		first.resume();
		waitFor(heard, DownloadTask.STATE_FINISHED);
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "f0").toPath()));

		// cancel drops the task and its row
		DownloadTask second = (DownloadTask) tasks.get(1);
		second.cancel();
		assertEquals(DownloadTask.STATE_DELETE, second.getState());
		assertFalse(manager.containsTask(second));
		assertEquals(null, row("http://127.0.0.1:9/b"));
	}

	@Test
	public void failedRequestIsRetriedThreeTimesThenInError() throws Exception {
		// Binding port 0 and closing it gives a port with no listener, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		DownloadTask task = new DownloadTask("http://127.0.0.1:" + port + "/x", new File(dir, "x"), 0);
		Heard heard = listen(task);
		task.start();
		waitFor(heard, DownloadTask.STATE_ERROR);
		// When no connection is made, no downloading state is heard between waiting and error.
		assertEquals(Arrays.asList(DownloadTask.STATE_WAITING, DownloadTask.STATE_ERROR), heard.states);

		// a failure after the reply (the file can't be written) is retried the same way: four requests
		DownloadTask unwritable = new DownloadTask(server.fileUrl("app.bin"), new File(dir, "no/such/dir"), 0);
		Heard failed = listen(unwritable);
		unwritable.start();
		waitFor(failed, DownloadTask.STATE_ERROR);
		assertEquals(4, server.getRequests().size());
		assertTrue(row(unwritable.getUrl()).state == DownloadTask.STATE_ERROR);

		// a missing file (404) too: four more requests, then error
		DownloadTask missing = new DownloadTask(server.fileUrl("none"), new File(dir, "none"), 0);
		Heard lost = listen(missing);
		missing.start();
		waitFor(lost, DownloadTask.STATE_ERROR);
		// 4 + 4 = 8 requests on this server; the refused attempts went to another port and are not
		// counted here.
		assertEquals(8, server.getRequests().size());

		// once the file can be written, the same download takes the failed one's place in the list and rows
		new File(dir, "no/such").mkdirs();
		DownloadTask again = new DownloadTask(server.fileUrl("app.bin"), new File(dir, "no/such/dir"), 0);
		Heard done = listen(again);
		again.start();
		waitFor(done, DownloadTask.STATE_FINISHED);
		int tasks = 0, rows = 0;
		// Counting by equals over the tasks and by URL over the rows, exactly one of each must
		// match this download.
		for (Object t : DownloadManager.peekInstance().getTasks()) {
			tasks += again.equals(t) ? 1 : 0;
		}
		for (Object o : new TaskDao(context).queryAll()) {
			rows += again.getUrl().equals(((TaskInfo) o).url) ? 1 : 0;
		}
		assertEquals(1, tasks);
		assertEquals(1, rows);
	}

	@Test
	public void rowsAreWrittenAndReadOnTwoThreadsAtOnce() throws Exception {
		final TaskDao dao = new TaskDao(context);
		final TaskInfo info = new TaskInfo();
		info.url = "http://127.0.0.1:9/a";
		info.filePath = "a";
		// A one-slot array lets the lambda hand back whatever it threw, as a lambda can capture
		// only effectively final locals.
		final Throwable[] failed = new Throwable[1];
		Thread writer = new Thread(() -> {
			try {
				for (int i = 0; i < 200; i++) {
					dao.insert(info);
					dao.update(info);
					dao.delete(info);
				}
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		writer.start();
		// The main thread queries without pause while the writer makes 200 rounds of insert,
		// update and delete, so reads overlap writes. Seeing isAlive turn false also makes the
		// writer's failed[0] visible here.
		while (writer.isAlive()) {
			dao.queryAll();
		}
		assertEquals(null, failed[0]);
	}
}
