package server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the servers that the program talks to, on 127.0.0.1: it serves the files of one
 * folder under /files/, with byte ranges, and keeps each request it was sent. For the store it
 * answers /list?q= with the records of stubs/server/records.txt whose title holds the query, and
 * keeps each /report it is sent. A plain socket server, so that header names go out as written.
 */
public class StandInServer {

	/** One request as it arrived. */
	public static class Request {
		public String method;
		/** Path and query, as sent. */
		public String target;
		public Map<String, String> headers = new LinkedHashMap<String, String>();
		public String body;
	}

	/** The store's records, one toDelimitedString line each, with file paths for the addresses. */
	public static final File RECORDS = new File("stubs/server/records.txt");

	private final ServerSocket socket;
	private final File root;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final Thread acceptor;

	/**
	 * Starts serving the files of root on the given port; 0 takes a free one.
	 */
	public StandInServer(File root, int port) throws IOException {
		this.root = root;
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		socket.setReuseAddress(true);
		acceptor = new Thread(new Runnable() {
			public void run() {
				accept();
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** The address of a file under the root. */
	public String fileUrl(String name) {
		return "http://127.0.0.1:" + getPort() + "/files/" + name;
	}

	public List<Request> getRequests() {
		synchronized (requests) {
			return new ArrayList<Request>(requests);
		}
	}

	/** The parameters of each /report, in the order sent. */
	public List<Map<String, String>> getReports() {
		List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
		for (Request request : getRequests()) {
			if (request.target.startsWith("/report?")) {
				reports.add(params(request.target));
			}
		}
		return reports;
	}

	private static Map<String, String> params(String target) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		int query = target.indexOf('?');
		for (String pair : target.substring(query + 1).split("&")) {
			String[] kv = pair.split("=", 2);
			try {
				params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return params;
	}

	/**
	 * The records whose title holds the query, ignoring case; their download (field 2) and icon
	 * (field 7) paths become addresses of this server's files.
	 */
	private byte[] list(String query) throws IOException {
		StringBuilder reply = new StringBuilder();
		for (String line : Files.readAllLines(RECORDS.toPath(), StandardCharsets.UTF_8)) {
			String[] fields = line.split("\t", -1);
			if (line.startsWith("#") || fields.length < 8) {
				continue;
			}
			if (fields[1].toLowerCase().contains(query.toLowerCase())) {
				fields[2] = fileUrl(fields[2]);
				fields[7] = fileUrl(fields[7]);
				reply.append(String.join("\t", fields)).append('\n');
			}
		}
		return reply.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Stops listening; the port is free once this returns, as the socket is freed when accept ends. */
	public void close() throws IOException {
		socket.close();
		try {
			acceptor.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				});
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			Request request = readRequest(in);
			if (request != null) {
				requests.add(request);
				respond(request, client.getOutputStream());
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				client.close();
			} catch (IOException e) {
			}
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			if (b != '\r') {
				line.write(b);
			}
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	private static Request readRequest(InputStream in) throws IOException {
		String first = readLine(in);
		if (first == null) {
			return null;
		}
		String[] parts = first.split(" ");
		Request request = new Request();
		request.method = parts[0];
		request.target = parts.length > 1 ? parts[1] : "/";
		String line;
		while ((line = readLine(in)) != null && line.length() > 0) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				request.headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		int length = 0;
		for (Map.Entry<String, String> header : request.headers.entrySet()) {
			if (header.getKey().equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(header.getValue());
			}
		}
		byte[] body = new byte[length];
		int read = 0;
		while (read < length) {
			int n = in.read(body, read, length - read);
			if (n == -1) {
				break;
			}
			read += n;
		}
		request.body = new String(body, 0, read, StandardCharsets.UTF_8);
		return request;
	}

	/**
	 * Answers one request; the parts of the server each take the paths they know.
	 */
	protected void respond(Request request, OutputStream out) throws IOException {
		String path = request.target;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		if (path.equals("/list")) {
			String q = params(request.target).get("q");
			send(out, "200 OK", new String[0], list(q == null ? "" : q));
			return;
		}
		if (path.equals("/report")) {
			send(out, "200 OK", new String[0], "ok".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (path.startsWith("/files/")) {
			File file = new File(root, path.substring("/files/".length()));
			if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
				// Range is looked up only as spelled here, so "range" in another case gets the
				// whole file with 200, unlike HTTP, where header names ignore case.
				sendFile(file, request.headers.get("Range"), out);
				return;
			}
		}
		send(out, "404 Not Found", new String[0], "not found".getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The whole file, or with "Range: bytes=a-" or "bytes=a-b" the part asked for, as 206 with its
	 * Content-Range; a range that starts past the end is 416.
	 */
	private static void sendFile(File file, String range, OutputStream out) throws IOException {
		long total = file.length();
		long start = 0;
		long end = total - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring("bytes=".length()).split("-", -1);
			start = Long.parseLong(bounds[0].trim());
			if (bounds.length > 1 && bounds[1].trim().length() > 0) {
				end = Math.min(end, Long.parseLong(bounds[1].trim()));
			}
			if (start >= total) {
				send(out, "416 Range Not Satisfiable",
						new String[] { "Accept-Ranges", "bytes", "Content-Range", "bytes */" + total }, new byte[0]);
				return;
			}
		}
		byte[] data = new byte[(int) (end - start + 1)];
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(start);
			raf.readFully(data);
		} finally {
			raf.close();
		}
		if (range == null) {
			send(out, "200 OK", new String[] { "Accept-Ranges", "bytes" }, data);
		} else {
			send(out, "206 Partial Content", new String[] { "Accept-Ranges", "bytes", "Content-Range",
					"bytes " + start + "-" + end + "/" + total }, data);
		}
	}

	/**
	 * Writes a whole reply; headers are name, value pairs and go out with the case given.
	 */
	protected static void send(OutputStream out, String status, String[] headers, byte[] body) throws IOException {
		StringBuilder head = new StringBuilder("HTTP/1.1 " + status + "\r\n");
		for (int i = 0; i + 1 < headers.length; i += 2) {
			head.append(headers[i]).append(": ").append(headers[i + 1]).append("\r\n");
		}
		head.append("Content-Length: ").append(body.length).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}
}
