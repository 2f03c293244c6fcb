/*
 * Tests server queries end to end against a server process that the class starts before its tests
 * and stops after them. The client reaches it through the JVM's HTTP proxy properties, which point
 * at its port. query writes a FASTA input into the temporary folder and fills a fresh OwzQuery.
 * run drives a QueryRunner on the calling thread and returns the distinct statuses its listener
 * saw, in first-seen order. The tests cover a full job and its import, server errors, the window's
 * connect, species and preset lists, a submit from the window, and following a known job id.
 */
package torrolio;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Queries against the server stand-in, started here and reached through the proxy settings.
 */
public class QueryTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	static Process server;
	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed so the child
		// process can bind that port.
		ServerSocket s = new ServerSocket(0);
		port = s.getLocalPort();
		s.close();
		// The java launcher of the running JVM; a .java source file given to it is compiled and
		// run directly.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		server = new ProcessBuilder(java, "stubs/server/OwzServerStandIn.java", "" + port).redirectErrorStream(true)
				.redirectOutput(new File("target/standin.log")).start();
		// Tries to connect every 100 ms, up to 600 times (about a minute), and stops at the first
		// connection that succeeds.
		for (int i = 0; i < 600; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		// These properties are system-wide, so every HTTP request the client makes goes to the
		// local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
		// Cleared so that later tests in the same JVM do not use the proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private OwzQuery query(String fasta) throws Exception {
		OwzQuery q = new OwzQuery();
		q.fastaFile = tmp.newFile("in.fasta");
		Files.write(q.fastaFile.toPath(), fasta.getBytes());
		q.owzFile = new File(tmp.getRoot(), "out.owz");
		q.species = "none";
		return q;
	}

	// runs the query's runner to its end; the statuses it went through
	private ArrayList run(final OwzQuery q) {
		final ArrayList statuses = new ArrayList();
		QueryRunner r = new QueryRunner(q, new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Only the first occurrence of each status is kept, so the list shows the order in
				// which statuses first appeared.
				if (!statuses.contains(new Integer(q.status)))
					statuses.add(new Integer(q.status));
			}
		});
		// A fresh query must first be moved to STARTING. A query already in another state, such as
		// a job id set to RUNNING, is run as it stands.
		if (q.status == OwzQuery.NOTSTARTED)
			assertTrue(r.requestStatusChange(OwzQuery.STARTING));
		r.run();
		return statuses;
	}

	@Test
	public void aJobGoesFromSubmitToDownload() throws Exception {
		// Seed 7 makes the random sequences the same on every run.
		Random rnd = new Random(7);
		String shared = "", a = "", b = "";
		for (int i = 0; i < 40; i++)
			shared += "ACGT".charAt(rnd.nextInt(4));
		for (int i = 0; i < 100; i++) {
			a += "ACGT".charAt(rnd.nextInt(4));
			b += "ACGT".charAt(rnd.nextInt(4));
		}
		// Two 140-base sequences that share their last 40 bases. The header "a first" gives the
		// name a and the note first.
		OwzQuery q = query(">a first\n" + a + shared + "\n>b\n" + b + shared + "\n");
		ArrayList statuses = run(q);
		assertEquals(q.errMsg, OwzQuery.COMPLETED, q.status);
		assertTrue(statuses.toString(), statuses.indexOf(new Integer(OwzQuery.RUNNING)) < statuses
				.indexOf(new Integer(OwzQuery.RECEIVING)));
		assertTrue(q.jobId.startsWith("jobid=OligoWiz,"));
		assertTrue(q.clientUploadSize > 0 && q.clientUploadSize == q.clientFileSize);

		OwzProject p = new OwzProject(q);
		ThreadedDataImport td = new ThreadedDataImport(new DataImportFile(), q.owzFile, p);
		td.run();
		assertNull(td.exception);
		SeqSetCollection col = p.getSeqSetCollection();
		assertEquals(2, col.size());
		assertEquals(5, col.getScoreNames().length);
		SeqSet sa = (SeqSet) col.get(0);
		assertEquals("first", sa.seqNote);
		// 140 - 45 + 1 = 96 starts, one for each start from 0 to 95.
		assertEquals(140 - 45 + 1, sa.numOligos());
		// cross-hybridization: oligos in the shared part score low, the others 1
		assertEquals(1.0, sa.getScore(0, 0), 1e-9);
		// Start 95 lies in the shared tail (bases 100 to 139), so its cross-hybridization score is
		// low.
		assertTrue(sa.getScore(0, 95) < 0.5);
		for (int pos = 0; pos < sa.numOligos(); pos++) {
			int len = sa.getOligoLength(pos);
			assertTrue(len >= 45 && len <= 55);
			assertTrue(sa.getTotalScore(pos) >= 0 && sa.getTotalScore(pos) <= 1);
		}
	}

	@Test
	public void theServersFaultsReachTheQuery() throws Exception {
		// A record with an empty sequence makes the server report "No sequence".
		OwzQuery q = query(">empty\n\n");
		run(q);
		assertEquals(OwzQuery.ERROR, q.status);
		assertTrue(q.errMsg, q.errMsg.indexOf("No sequence") != -1);

		OwzQuery old = new OwzQuery();
		// A job id in RUNNING state skips the STARTING step. The server does not know the job, so
		// the query ends in ERROR with the server's message.
		old.jobId = "jobid=OligoWiz,1";
		old.status = OwzQuery.RUNNING;
		run(old);
		assertEquals(OwzQuery.ERROR, old.status);
		assertEquals("Job unknown or expired", old.errMsg);
	}

	@Test
	public void connectReadsTheSpeciesListAndTheParameterSets() throws Exception {
		FrameSeqSet f = new FrameSeqSet();
		// Creating the frame already connects and fills the species trees and the preset list.
		assertEquals("Status: connected", f.jlbServerStatus.getText());
		assertEquals("Taxonomy (8)", f.topNodeTax.toString());
		assertEquals("Custom (1)", f.topNodeCus.toString());
		assertEquals("Alphabetical (9)", f.topNodeLex.toString());
		assertEquals("Eukaryotes (6)", f.topNodeTax.getChildAt(0).toString());
		assertEquals("hs", f.curQuery.server.dbMap.get("Homo sapiens"));
		assertEquals(3, f.jcboPredefined.getItemCount());
		OwzQuery short25 = (OwzQuery) f.jcboPredefined.getItemAt(1);
		assertEquals("Short oligos, 25-mers", short25.toString());
		assertFalse(short25.pAutoOligoLen);
		assertEquals(12, short25.pHomMinLen);
		OwzQuery long70 = (OwzQuery) f.jcboPredefined.getItemAt(2);
		assertTrue(long70.pDnaRna);
		assertEquals(4, long70.pPosPref);

		// Port 1 or 2, whichever differs from the server's, so connect fails. The real port is
		// restored at once for the other tests.
		System.setProperty("http.proxyPort", "" + (port == 1 ? 2 : 1));
		f.jbutConnect_actionPerformed(null);
		System.setProperty("http.proxyPort", "" + port);
		assertEquals("Status: not connected", f.jlbServerStatus.getText());
		f.dispose();
	}

	@Test
	public void aSubmittedQueryIsLockedUntilItsDownload() throws Exception {
		FrameSeqSet f = new FrameSeqSet();
		OwzQuery q = f.curQuery;
		q.fastaFile = query(">a\nACGTTGCAACGGATCCATGCAAGTCCGATAGGCTTACGATCGATGCGGATACGATTACGGAC\n").fastaFile;
		q.owzFile = new File(tmp.getRoot(), "submitted.owz");
		// Selecting the first leaf of the custom node picks a species before submitting.
		f.jtreeSpecies.setSelectionPath(new TreePath(f.topNodeCus.getFirstLeaf().getPath()));
		f.jcmdSubmit_actionPerformed(null);
		// While the job runs, the submit button and the query parameter fields are disabled.
		assertFalse(((JButton) TestData.field(f, "jcmdSubmit")).isEnabled());
		assertFalse(((JTextField) TestData.field(TestData.field(f, "jpQueryInfo"), "jtxtOligoLenAim")).isEnabled());
		// Polls every 50 ms, up to 200 times (about ten seconds), until the background job
		// completes.
		for (int i = 0; i < 200 && q.status != OwzQuery.COMPLETED; i++)
			Thread.sleep(50);
		assertEquals(q.errMsg, OwzQuery.COMPLETED, q.status);
		assertTrue(q.owzFile.length() > 0);
		f.dispose();
	}

	@Test
	public void anImportedJobIdIsFollowedToItsDownload() throws Exception {
		OwzQuery q = query(">a\nACGTTGCAACGGATCCATGCAAGTCCGATAGGCTTACGATCGATGCGGATACGATTACGGAC\n");
		run(q);
		FrameSeqSet f = new FrameSeqSet();
		// Only the part of the job id from the comma on is passed in; the query that newQuery
		// makes carries the full id again.
		f.newQuery(q.jobId.substring(q.jobId.indexOf(',')));
		OwzQuery imported = f.curQuery;
		assertEquals(q.jobId, imported.jobId);
		// The download target is set here, after newQuery returns.
		imported.owzFile = new File(tmp.getRoot(), "imported.owz");
		for (int i = 0; i < 200 && imported.status != OwzQuery.COMPLETED; i++)
			Thread.sleep(50);
		assertEquals(OwzQuery.COMPLETED, imported.status);
		assertTrue(imported.owzFile.length() > 0);
		f.dispose();
	}
}
