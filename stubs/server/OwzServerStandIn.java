/*
 * Stand-in for the scoring server, which can't be had here. Start it with
 *   java stubs/server/OwzServerStandIn.java PORT [species-list]
 * and point the client at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 *
 * It answers the requests of the client's QueryHandler: the start page, the species list
 * (db-2.0.txt beside this file), the submission of a job (a multipart POST to the web face),
 * the job's status, and the OWZ data file of a finished job. Each job's id is printed here, as
 * the real server mails it to the user. The OWZ file is computed from the uploaded FASTA or TAB
 * input: oligo length, Tm, and five scores in 0..1 (cross-hybridization with the other input
 * sequences, Tm difference, folding, position and low complexity), by simple plain rules.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Routes each request by path in handle: a POST to the web face parses the multipart form, checks
 * the species against the codes read from the list file at construction and the sequences against
 * -lmin, then registers a Job under a random six-digit id and fills it on a separate thread after
 * a one-second pause. The jobs map is shared between the server's pool threads and these worker
 * threads, so every access to it holds its lock, while the Job fields are volatile. A status
 * request reports unknown, failed, running or finished by checking error before owz, and a
 * download gives the OWZ text only once owz is set.
 */
public class OwzServerStandIn implements HttpHandler {
	static final String BASE = "/services/OligoWiz-2.0/server_final";
	static final String[] SCORES = { "Cross-hybridization", "Delta-Tm", "Folding", "Position", "Low-complexity" };
	static final double[] WEIGHTS = { 1, 1, 1, 0.5, 1 };

	private File dbFile;
	private HashSet speciesCodes = new HashSet();
	private HashMap jobs = new HashMap(); // id -> Job
	private Random random = new Random();

	static class Job {
		volatile String owz = null;
		volatile String error = null;
	}

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		File db = new File(args.length > 1 ? args[1] : "stubs/server/db-2.0.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new OwzServerStandIn(db));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("Scoring server stand-in listening on 127.0.0.1:" + port);
	}

	OwzServerStandIn(File dbFile) throws IOException {
		this.dbFile = dbFile;
		String[] lines = new String(Files.readAllBytes(dbFile.toPath()), "UTF-8").split("\n");
		for (int i = 0; i < lines.length; i++)
			if (!lines[i].startsWith("#") && !lines[i].startsWith("SECTION") && lines[i].indexOf('\t') > 0)
				speciesCodes.add(lines[i].substring(0, lines[i].indexOf('\t')));
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			if (path.endsWith("/oligowiz.html"))
				reply(ex, 200, "text/html", "<html><body><h1>Scoring server stand-in</h1></body></html>\n");
			else if (path.endsWith("/db-2.0.txt"))
				reply(ex, 200, "text/plain", new String(Files.readAllBytes(dbFile.toPath()), "UTF-8"));
			else if (path.startsWith(BASE + "/tmp/") && path.endsWith(".owz"))
				download(ex, path.substring(BASE.length() + 5, path.length() - 4));
			else if (path.endsWith("/nph-webface") && ex.getRequestMethod().equals("POST"))
				submit(ex);
			else if (path.endsWith("/nph-webface"))
				status(ex, ex.getRequestURI().getQuery(), host);
			else
				reply(ex, 404, "text/html", "<html><body>Not found: " + path + "</body></html>\n");
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/html", "<html><body>Webface Error\n" + e + "\n</body></html>\n");
		}
	}

	private void reply(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private void download(HttpExchange ex, String id) throws IOException {
		Job job;
		synchronized (jobs) {
			job = (Job) jobs.get(id);
		}
		if (job == null || job.owz == null)
			reply(ex, 404, "text/html", "<html><body>job has expired</body></html>\n");
		else
			reply(ex, 200, "application/octet-stream", job.owz);
	}

	private void status(HttpExchange ex, String query, String host) throws IOException {
		String id = "";
		String[] params = (query == null) ? new String[0] : query.split("&");
		for (int i = 0; i < params.length; i++)
			if (params[i].startsWith("jobid=OligoWiz,"))
				id = params[i].substring(15);
		Job job;
		synchronized (jobs) {
			job = (Job) jobs.get(id);
		}
		if (job == null)
			reply(ex, 200, "text/html", "<html><body>The job has expired or is unknown: job has expired</body></html>\n");
		else if (job.error != null)
			reply(ex, 200, "text/html", "<html><body>\n<h2>Webface Error</h2>\n<p>" + job.error + "</p>\n</body></html>\n");
		else if (job.owz == null)
			reply(ex, 200, "text/html", "<html><body>Job " + id + " is running, please wait ...</body></html>\n");
		else
			reply(ex, 200, "text/html", "<html><body>Job " + id + " has finished.<br>\n<a href=\"http://"
					+ host + BASE + "/tmp/" + id + ".owz\">Download the OWZ file</a>\n</body></html>\n");
	}

	// a multipart POST: starts a job, or answers the fault of its input
	private void submit(HttpExchange ex) throws Exception {
		HashMap form = parseMultipart(ex);
		String input = (String) form.get("FASTASUB");
		String fileName = (String) form.get("FASTASUB.filename");
		String fault = null;
		ArrayList seqs = null;
		try {
			if (!speciesCodes.contains(form.get("-species")))
				throw new Exception("Unknown species: '" + form.get("-species") + "'");
			seqs = parseInput(input == null ? "" : input, intParam(form, "-lmin"));
		} catch (Exception e) {
			fault = e.getMessage();
		}
		if (fault != null) {
			reply(ex, 200, "text/html", "<html><body>\n<h2>Webface Error</h2>\n<p>" + fault + "</p>\n</body></html>\n");
			return;
		}
		final String id = "" + (100000 + random.nextInt(900000));
		final Job job = new Job();
		synchronized (jobs) {
			jobs.put(id, job);
		}
		System.out.println("Job submitted: jobid=OligoWiz," + id + " (" + fileName + ", " + seqs.size() + " sequences)");
		final ArrayList jobSeqs = seqs;
		final HashMap jobForm = form;
		final String jobFile = fileName;
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000); // the job waits in the queue a moment
					job.owz = computeOwz(jobSeqs, jobForm, jobFile);
					System.out.println("Job finished: " + id);
				} catch (Exception e) {
					job.error = "" + e;
				}
			}
		}.start();
		reply(ex, 200, "text/html", "<html><body>Your job has been submitted.<br>\n<a href=\"/cgi-bin/nph-webface?jobid=OligoWiz,"
				+ id + "&opt=wait\">Job status</a>\n</body></html>\n");
	}

	// fields of a multipart/form-data body; a file's name is kept as FIELD.filename
	private HashMap parseMultipart(HttpExchange ex) throws IOException {
		HashMap res = new HashMap();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;)
			buf.write(b, 0, n);
		if (type == null || type.indexOf("boundary=") == -1)
			return res;
		String body = new String(buf.toByteArray(), "ISO-8859-1");
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String[] parts = body.split(java.util.regex.Pattern.quote(boundary));
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i];
			int h = part.indexOf("\r\n\r\n");
			if (h == -1)
				continue;
			String headers = part.substring(0, h);
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			String name = headerField(headers, "name");
			res.put(name, value);
			String file = headerField(headers, "filename");
			if (file != null)
				res.put(name + ".filename", file);
		}
		return res;
	}

	private String headerField(String headers, String field) {
		int i = headers.indexOf(" " + field + "=\"");
		if (i == -1)
			i = headers.indexOf(";" + field + "=\"");
		if (i == -1)
			return null;
		int s = i + field.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}

	private int intParam(HashMap form, String name) throws Exception {
		try {
			return Integer.parseInt(((String) form.get(name)).trim());
		} catch (Exception e) {
			throw new Exception("Invalid parameter " + name + ": '" + form.get(name) + "'");
		}
	}

	// FASTA or TAB (name, sequence, optional annotation) input: a list of {name, notes, seq, ann}
	static ArrayList parseInput(String text, int minLen) throws Exception {
		ArrayList res = new ArrayList();
		String[] lines = text.replace("\r", "").split("\n");
		String first = "";
		for (int i = 0; i < lines.length && first.equals(""); i++)
			first = lines[i].trim();
		if (first.startsWith(">")) {
			String[] cur = null;
			for (int i = 0; i < lines.length; i++) {
				String l = lines[i].trim();
				if (l.startsWith(">")) {
					String h = l.substring(1).trim();
					int sp = h.indexOf(' ');
					cur = new String[] { sp == -1 ? h : h.substring(0, sp), sp == -1 ? "" : h.substring(sp + 1), "", "" };
					res.add(cur);
				} else if (cur != null)
					cur[2] += l;
			}
		} else {
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].trim().equals(""))
					continue;
				String[] t = lines[i].split("\t");
				if (t.length < 2)
					throw new Exception("Line " + (i + 1) + " of the TAB input is not name, TAB, sequence");
				res.add(new String[] { t[0].trim(), "", t[1].trim(), t.length > 2 ? t[2].trim() : "" });
			}
		}
		ArrayList kept = new ArrayList();
		for (int i = 0; i < res.size(); i++) {
			String[] s = (String[]) res.get(i);
			s[2] = s[2].replaceAll("[^A-Za-z]", "").toUpperCase();
			if (s[3].length() != s[2].length())
				s[3] = "";
			if (s[2].length() >= minLen)
				kept.add(s);
		}
		if (kept.size() == 0)
			throw new Exception("No sequence of at least " + minLen + " bases was found in the input.");
		return kept;
	}

	static double tm(String s, int start, int len) {
		int gc = 0;
		for (int i = start; i < start + len; i++)
			if (s.charAt(i) == 'G' || s.charAt(i) == 'C')
				gc++;
		return 64.9 + 41.0 * (gc - 16.4) / len;
	}

	static String revComp(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = s.length() - 1; i >= 0; i--) {
			char c = s.charAt(i);
			b.append(c == 'A' ? 'T' : c == 'T' ? 'A' : c == 'G' ? 'C' : c == 'C' ? 'G' : 'N');
		}
		return b.toString();
	}

	// longest stretch of the oligo whose reverse complement also lies in it
	static int longestSelfComplement(String o) {
		String rc = revComp(o);
		int best = 0;
		int[] prev = new int[rc.length() + 1];
		for (int i = 1; i <= o.length(); i++) {
			int[] cur = new int[rc.length() + 1];
			for (int j = 1; j <= rc.length(); j++)
				if (o.charAt(i - 1) == rc.charAt(j - 1)) {
					cur[j] = prev[j - 1] + 1;
					best = Math.max(best, cur[j]);
				}
			prev = cur;
		}
		return best;
	}

	static String computeOwz(ArrayList seqs, HashMap form, String fileName) throws Exception {
		int aim = Integer.parseInt(((String) form.get("-length")).trim());
		int lmin = Integer.parseInt(((String) form.get("-lmin")).trim());
		int lmax = Integer.parseInt(((String) form.get("-lmax")).trim());
		int k = Math.max(1, Integer.parseInt(((String) form.get("-minlh")).trim()));
		int posType = Integer.parseInt(((String) form.get("-posscoretype")).trim());
		String optTm = ((String) form.get("-optTM")).trim();

		// k-mers of the input: owner sequence, or -1 when found in more than one
		HashMap kmers = new HashMap();
		for (int n = 0; n < seqs.size(); n++) {
			String s = ((String[]) seqs.get(n))[2];
			for (int i = 0; i + k <= s.length(); i++) {
				String km = s.substring(i, i + k);
				Integer o = (Integer) kmers.get(km);
				if (o == null)
					kmers.put(km, Integer.valueOf(n));
				else if (o.intValue() != n)
					kmers.put(km, Integer.valueOf(-1));
			}
		}

		// target Tm: the given one, or the median Tm of the aimed length
		double target;
		if (!optTm.equals(""))
			target = Double.parseDouble(optTm);
		else {
			ArrayList all = new ArrayList();
			for (int n = 0; n < seqs.size(); n++) {
				String s = ((String[]) seqs.get(n))[2];
				for (int p = 0; p + lmin <= s.length(); p++)
					all.add(Double.valueOf(tm(s, p, Math.min(aim, s.length() - p))));
			}
			Object[] a = all.toArray();
			Arrays.sort(a);
			target = ((Double) a[a.length / 2]).doubleValue();
		}

		StringBuilder out = new StringBuilder();
		out.append("Owz\t2.0\n");
		out.append("Fastafile\t" + fileName + "\n");
		out.append("Scores\t" + SCORES.length);
		for (int i = 0; i < SCORES.length; i++)
			out.append("\t" + SCORES[i]);
		out.append("\nWeights");
		for (int i = 0; i < WEIGHTS.length; i++)
			out.append("\t" + WEIGHTS[i]);
		out.append("\nEntries\t" + seqs.size() + "\n");
		for (int n = 0; n < seqs.size(); n++) {
			String[] e = (String[]) seqs.get(n);
			String s = e[2];
			int m = s.length() - lmin + 1;
			out.append(">\t" + e[0] + "\t" + e[1] + "\nSeq\t" + s + "\nAnn\t" + e[3] + "\nOligos\t" + m + "\n");
			boolean[] hit = new boolean[s.length()];
			for (int i = 0; i + k <= s.length(); i++) {
				Integer o = (Integer) kmers.get(s.substring(i, i + k));
				hit[i] = o.intValue() != n;
			}
			for (int p = 0; p < m; p++) {
				int rest = s.length() - p;
				int len = Math.min(aim, rest);
				if (lmin != lmax) {
					len = lmin;
					for (int l = lmin; l <= Math.min(lmax, rest); l++)
						if (Math.abs(tm(s, p, l) - target) < Math.abs(tm(s, p, len) - target))
							len = l;
				}
				double t = tm(s, p, len);
				// cross-hybridization: longest exact match with another input sequence
				int run = 0, longest = 0;
				for (int i = p; i + k <= p + len; i++) {
					run = hit[i] ? run + 1 : 0;
					longest = Math.max(longest, run);
				}
				longest = (longest == 0) ? 0 : longest + k - 1;
				double cross = (longest < k) ? 1 : Math.max(0, 1 - (longest - k + 1) / (double) (len - k + 1));
				double dTm = Math.max(0, 1 - Math.abs(t - target) / 10);
				int fold = longestSelfComplement(s.substring(p, p + len));
				double folding = (fold <= 4) ? 1 : Math.max(0, 1 - (fold - 4) / 8.0);
				double x = (m == 1) ? 1 : p / (double) (m - 1);
				double pos;
				switch (posType) {
				case 0: // poly-T primed: near the 3' end
					pos = Math.exp(-(s.length() - p - len) / 1000.0);
					break;
				case 2:
					pos = 1 - x;
					break;
				case 3:
					pos = x;
					break;
				case 4:
					pos = 1 - Math.abs(2 * x - 1);
					break;
				default: // random primed
					pos = 1;
				}
				HashSet tri = new HashSet();
				for (int i = p; i + 3 <= p + len; i++)
					tri.add(s.substring(i, i + 3));
				double complexity = (len < 3) ? 1 : Math.min(1, tri.size() / (double) Math.min(64, len - 2) / 0.75);
				double[] sc = { cross, dTm, folding, pos, complexity };
				out.append(len + "\t" + Math.round(t * 10));
				for (int i = 0; i < sc.length; i++)
					out.append("\t" + Math.round(sc[i] * 1000));
				out.append("\n");
			}
		}
		return out.toString();
	}
}
