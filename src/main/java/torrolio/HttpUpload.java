/*
 * Builds an HTTP request whose multipart/form-data body is collected in memory by attachParam,
 * attachFile and attachFileContents, each adding one part opened by the boundary. openConnection
 * must be called before connect or owzConnect, because they use the connection it stores. Both
 * send methods add the closing boundary to a copy of the parts and post it with a fixed length.
 * connect sends a plain request instead when nothing was attached.
 */
package torrolio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A request to the server: a GET, or a multipart/form-data POST once parameters or files are
 * attached.
 */
public class HttpUpload implements Debug {
	private String url;
	/**
	 * Parts are separated by "--" plus this string, and the body ends with the same string
	 * followed by "--".
	 */
	private String boundary = "----FormBoundary" + Long.toHexString(System.currentTimeMillis());
	private ByteArrayOutputStream body = new ByteArrayOutputStream();
	private HttpURLConnection con = null;

	public HttpUpload(String url) {
		this.url = url;
	}

	private void write(String s) {
		// String.getBytes uses the platform's default charset.
		byte[] b = s.getBytes();
		body.write(b, 0, b.length);
	}

	public void attachParam(String name, String value) {
		write("--" + boundary + "\r\n");
		write("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
		write(value + "\r\n");
	}

	public void attachFile(String path, String field, String fileName, String mime) throws IOException {
		File f = new File(path);
		// The whole file is read into memory. read may return fewer bytes than asked for, so the
		// loop runs until the array is full, and an early end of stream throws.
		byte[] data = new byte[(int) f.length()];
		FileInputStream in = new FileInputStream(f);
		try {
			int n = 0;
			while (n < data.length) {
				int r = in.read(data, n, data.length - n);
				if (r < 0)
					throw new IOException("Unexpected end of " + path);
				n += r;
			}
		} finally {
			in.close();
		}
		attachData(data, field, fileName, mime);
	}

	public void attachFileContents(String text, String field, String fileName, String mime) {
		attachData(text.getBytes(), field, fileName, mime);
	}

	private void attachData(byte[] data, String field, String fileName, String mime) {
		write("--" + boundary + "\r\n");
		write("Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\n");
		write("Content-Type: " + mime + "\r\n\r\n");
		body.write(data, 0, data.length);
		write("\r\n");
	}

	public HttpURLConnection openConnection() throws IOException {
		con = (HttpURLConnection) new URL(url).openConnection();
		return con;
	}

	// the whole request body, closed
	private byte[] finishBody() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] parts = body.toByteArray();
		b.write(parts, 0, parts.length);
		byte[] end = ("--" + boundary + "--\r\n").getBytes();
		b.write(end, 0, end.length);
		return b.toByteArray();
	}

	private OutputStream startPost(int length) throws IOException {
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// This must come before getOutputStream: the length becomes the Content-Length, and the
		// body is streamed without being buffered again.
		con.setFixedLengthStreamingMode(length);
		return con.getOutputStream();
	}

	// sends the body, reporting the upload's progress in q through r
	public void owzConnect(OwzQuery q, QueryRunner r) throws IOException {
		byte[] data = finishBody();
		q.clientFileSize = data.length;
		q.clientUploadSize = 0;
		r.fireChangeEvent();
		OutputStream out = startPost(data.length);
		// The body is written in 16 KiB chunks with an event after each, so 40000 bytes go as
		// 16384, 16384 and 7232 while clientUploadSize climbs to clientFileSize.
		for (int i = 0; i < data.length; i += 16 * 1024) {
			int n = Math.min(16 * 1024, data.length - i);
			out.write(data, i, n);
			q.clientUploadSize += n;
			r.fireChangeEvent();
		}
		out.close();
	}

	// sends the request as it stands
	public void connect() throws IOException {
		// With no parts, the connection is opened with its default method, GET.
		if (body.size() == 0) {
			con.connect();
			return;
		}
		byte[] data = finishBody();
		OutputStream out = startPost(data.length);
		out.write(data);
		out.close();
	}

	public String toString() {
		return "HttpUpload " + url + " (" + body.size() + " bytes)";
	}
}
