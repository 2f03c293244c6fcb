package torrolio;

import java.util.HashMap;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Singleton-instance that does the data-management.
 * 
 */
public class SeqSetManager implements Debug{
	final int CACHESIZE = 20; 
	Deflater _globDeflater = new Deflater();
	Inflater _globInflater = new Inflater();
	/**
	 * Single shared instance; the constructor is private and all public methods synchronize on
	 * this object.
	 */
	public static SeqSetManager globalSSM = new SeqSetManager();
	
	/**
	 * Every managed SeqSet has an entry here holding its compressed data; entries are never
	 * removed.
	 */
	HashMap gzSeqSets = new HashMap();
	HashMap lockedSeqSets;
	/**
	 * SeqSets whose heavy fields are currently filled in; qExpanded orders them for eviction.
	 */
	HashMap mapExpanded = new HashMap();
	Queue qExpanded = new Queue();
	
	long totalGzSize;
	
	private SeqSetManager(){
		lockedSeqSets = new HashMap();
		totalGzSize = 0;
	}
	
	/**
	 * Add an annotation to a SeqSet
	 * Only implemented for compressed SeqSets (fromImport)
	 * @param ss The SeqSet to be annotated
	 * @param annotation The annotation text.
	 */
	public synchronized void addAnn(SeqSet ss, String annotation){
		if (gzSeqSets.containsKey(ss)){
			SeqSetData dat = (SeqSetData) gzSeqSets.get(ss);
			dat.gzAnn = doCompress(annotation.getBytes());
			if (mapExpanded.containsKey(ss)){
				ss.annStr = annotation;
			}
		}
	}

	/**
	 * Create a SeqSet from "raw" data.
	 * @param seqData
	 * @param intLen
	 * @param intTm
	 * @param intScores
	 * @return
	 */
	public synchronized SeqSet addRaw(SeqData seqData, int[] intLen, int[] intTm, int[][] intScores, int numOligos){
		SeqSet  ss = new SeqSet();

		ss.scoreWeights = seqData.weightSet;
		ss.seqName = seqData.seqName;
		ss.seqNote = seqData.notes;
		ss.numOligos = numOligos;
			
		SeqSetData dat = new SeqSetData();
		dat.owner = ss;
		dat.gzSeq 		= doCompress(seqData.seqStr.getBytes());
		dat.gzAnn 		= doCompress(seqData.seqAnn.getBytes());

		// packData rewrites buff in place, and the next arraycopy refills all numOligos entries
		// before reuse. intLen and intTm need at least numOligos entries.
		int[] buff = new int[numOligos]; 
		System.arraycopy(intLen, 0, buff, 0, numOligos); 
		dat.gzLengths 	= doCompress(packData(buff));

		System.arraycopy(intTm, 0, buff, 0, numOligos); 
		dat.gzTm    	= doCompress(packData(buff));


		// Row-major layout, as in scores2Int: score i of oligo j sits at i*numOligos + j, so with
		// 100 oligos score 1 of oligo 5 is at 105.
		dat.numScores = intScores.length;
		int[] comScores = new int[dat.numScores * numOligos];
		for (int i = 0; i < dat.numScores; i++){
			for (int j=0; j < numOligos; j++)
				comScores[i*numOligos + j] = intScores[i][j];  
		}
		dat.gzScores 	= doCompress(packData(comScores));
		
		// Only the compressed form is stored; the fields of ss are filled by expandData on first
		// use.
		gzSeqSets.put(ss, dat);
		return ss;
	}
	
	/**
	 * Adds the data of a seqSet molecule to the manager and compresses it.
	 * @param ss
	 * @param seq
	 * @param scores
	 * @param oligoLength
	 * @param oligoTm
	 */
	public synchronized void addSeqSet(SeqSet ss, String seq, double[][] scores, int[] oligoLength, double[] oligoTm){
		// A SeqSet that is already managed is ignored and keeps its first data.
		if (gzSeqSets.containsKey(ss))
			return;

		SeqSetData dat = new SeqSetData();
		dat.owner = ss;
		dat.gzSeq 		= doCompress(seq.getBytes());
		
		dat.gzScores 	= compressScores(scores);
		dat.numScores   = scores.length;
		dat.gzLengths   = compressLengths(oligoLength);
		dat.gzTm		= compressTm(oligoTm);
		
		// Annotation bytes are not part of this running total.
		totalGzSize += dat.gzLengths.length + dat.gzScores.length + dat.gzSeq.length + dat.gzTm.length;
		System.out.println("gzData: " + ((totalGzSize) / 1024) + "kb");
		
		gzSeqSets.put(ss, dat);
		
		// Trimming runs before the insert, so the cache can hold CACHESIZE + 1 entries afterwards.
		// ss already carries expanded data, so it goes straight in as the newest entry.
		trimExpanded();
		mapExpanded.put(ss, dat);
		qExpanded.push(ss);
	}


	/**
	 * converts the lengths data into a byte array and compresses it.
	 * @param oligoLength
	 * @return
	 */
	private byte[] compressLengths(int[] oligoLength) {
		// packData delta-encodes its argument in place, so the caller's array is cloned first.
		byte[] b_oLen = packData(oligoLength.clone());
		return doCompress(b_oLen);
	}

	/**
	 * return the compressed score-data (converted into a byte array)
	 * @param scores
	 * @return
	 */
	private byte[] compressScores(double[][] scores) {
		int[] sdata = scores2Int(scores);
		byte[] b_all = packData(sdata);
		return doCompress(b_all);
	}

	/**
	 * converts the Tm data into a byte array and compresses it.
	 * @param oligoTm
	 * @return
	 */
	private byte[] compressTm(double[] oligoTm) {
		int[] i_oTm = new int[oligoTm.length]; 
		for (int i=0; i < oligoTm.length; i++){
			// Tm is kept in tenths and the cast truncates toward zero: 61.37 becomes 613 and reads
			// back as 61.3.
			i_oTm[i] = (int) (oligoTm[i] * 10);
		}
		byte[] b_oTm = packData(i_oTm);
		return doCompress(b_oTm);
	}

	/**
	 * decompresses the lengths. 
	 * @param gzOLen
	 * @return
	 */
	private int[] decompressLengths(byte[] gzOLen) {
		byte[] b_oLen = doDecompress(gzOLen);
		return unpackData(b_oLen);
	}

	/**
	 * decompresses the scores 
	 * @param gzData
	 * @param numScores
	 * @return
	 */
	private double[][] decompressScores(byte[] gzData, int numScores) {
		byte[] data = doDecompress(gzData);
		int[] sdata = unpackData(data);
		return int2Scores(sdata, numScores);
	}

	/**
	 * decompresses the Tm Data.
	 * @param gzTm
	 * @return
	 */
	private double[] decompressTm(byte[] gzTm) {
		byte[] b_oTm = doDecompress(gzTm);
		int[] i_oTm = unpackData(b_oTm);
		double[] d_oTm = new double[i_oTm.length];
		for (int i=0; i < i_oTm.length; i++){
			d_oTm[i] = i_oTm[i] / 10d;
		}
		return d_oTm;
	}

	/**
	 * Inline function to speed up packing of Data.
	 * Replaces every element of each row except the first by it's delta to
	 * the previous value. (d[0] is unchanged)
	 * This doesn't hurt accuracy but greatly increases the compression ratio.
	 * @param data
	 */
	private void deltaMinus(int[] data){
		// Works in place; an empty array is left unchanged. Example: [10, 12, 15] becomes [10, 2,
		// 3].
		if (data.length <1)
			return;
		int pre = data[0];
		for (int i = 1; i < 	data.length; i++){
			int cur = data[i];
			data[i] = cur - pre;
			pre = cur;
		}
	}

	/**
	 * Inline function to speed up unpacking of Data.
	 * Replaces every element of each row except the first by by the some of 
	 * the previous elements. (d[0] is unchanged)
	 * The data has to be "delta-d" (@see deltaMinus)
	 * @param data
	 */
	private void  deltaPlus(int[] data){
		// Inverse of deltaMinus, in place: [10, 2, 3] becomes [10, 12, 15]. Int wraparound in one
		// direction cancels out in the other.
		if (data.length <1)
			return;
		int pre = data[0];
		for (int i = 1; i < 	data.length; i++){
			data[i] =  pre + data[i];
			pre = data[i];
		}
	}

	/**
	 * Helper-method for byte-array compression.
	 * @param input
	 * @return
	 */
	private byte[] doCompress(byte[] input){
		return ToolBox.globalToolBox.doCompress(input);
	}

	/**
	 * Helper-method for byte-array decompression.
	 * @param input
	 * @return
	 */
	private byte[] doDecompress(byte[] input){
		return ToolBox.globalToolBox.doDecompress(input);
	}
	
	/**
	 * Expands the compressed data for a SeqSet.
	 * This data-set will be cached (up to CACHESIZE elements).
	 * If the data is already expanded the method does nothing.
	 * It is safe to call this method every time the expanded data is needed.
	 * @param ss
	 * @return false if the SeqSet is not part of this SSM-instance;
	 */
	public synchronized boolean expandData(SeqSet ss){
		if (!gzSeqSets.containsKey(ss)){
			return false;
		}
		if (!mapExpanded.containsKey(ss)){
			// expand data
			trimExpanded();
			SeqSetData dat = (SeqSetData) gzSeqSets.get(ss);
			
			ss.seqStr = new String(doDecompress(dat.gzSeq));
			ss.oScores = decompressScores(dat.gzScores, dat.numScores);
			ss.oligoLenghts = decompressLengths(dat.gzLengths);
			ss.oligoTm = decompressTm(dat.gzTm);
			
			// Sets added through addSeqSet have no compressed annotation, so annStr is left as is.
			if (dat.gzAnn != null){
				ss.annStr = new String(doDecompress(dat.gzAnn));
			}
			mapExpanded.put(ss, dat);
			qExpanded.push(ss);
			
		} else {
			// Already expanded: only its position is refreshed so it is evicted last. A set
			// dropped from the queue while locked is re-added by toTop.
			qExpanded.toTop(ss);
		}
		return true;
	}
	
	/**
	 * Converts a int-Array (discrete score values) to a double set of score-values.
	 * 
	 * @param sdata
	 * @param numScores
	 * @return
	 */
	private double[][] int2Scores(int[] sdata, int numScores){
		// numScores must be positive and divide the array length; the row-major layout matches
		// scores2Int, and values come back in thousandths.
		int numOligos = sdata.length / numScores;
		double[][] result = new double[numScores][numOligos]; 
		for (int i = 0; i < numScores; i++){
			for (int j=0; j < numOligos; j++)
				result[i][j] = sdata[i*numOligos + j] / 1000d;	
		}
		return result;
	}
	
	/**
	 * Locks a SeqSet.
	 * So ist it's data will not be deleted from the cache.
	 * The number of locked sets should be kept low (< CACHESIZE)
	 * The method re-caches the data so it can safely be used 
	 * instead of expandData(ss)
	 * It is important to (always!) call unLockSeqSet if the
	 * the data is not longer needed.
	 * @param ss
	 */
	public synchronized void lockSeqSet(SeqSet ss){
		// The set is loaded before it is protected. A lock on a set not in gzSeqSets is still
		// recorded.
		expandData(ss);
		lockedSeqSets.put(ss, Boolean.TRUE);
	}
	
	/**
	 * Tests if the Cache needs trimming (has too many datasets)
	 * @return
	 */
	private boolean needsTrimming(){
		return mapExpanded.size() > CACHESIZE;
	}
	
	/**
	 * Delta-encodes the values and splits them into a low-byte and a high-byte half.
	 * @param sdata
	 * @return
	 */
	private byte[] packData(int[] sdata) {
		// sdata is changed in place. Only the low 16 bits of each delta are kept, so deltas must
		// lie in -32768..32767. Low bytes fill the first half, high bytes the second: a delta of
		// 300 (0x012C) stores 0x2C at i and 0x01 at l+i.
		deltaMinus(sdata);
		int l = sdata.length;
		byte[] b_all = new byte[l * 2];
		for (int i = 0; i < l; i++){
			short s = (short) sdata[i];
			b_all[i] = (byte) (s  & 0x00FF);
			b_all[l+i] = (byte) (s >> 8);
		}
		return b_all;
	}


	/**
	 * Debug output; sizes assume 8 bytes per double, 4 per int and one byte per sequence
	 * character. scores needs at least one row.
	 */
	private void printInfo(String seq, double[][] scores, int[] oligoLength,
			double[] oligoTm, SeqSetData dat) {
		int sOrig = 0;
		int sGz = 0;
		
		System.out.println("l Seq:   " + seq.length());
		System.out.println("l gzSeq: " + dat.gzSeq.length);
		System.out.println("% gzSeq: " + (double) dat.gzSeq.length * 100 / seq.length());
		sOrig += seq.length();
		sGz += dat.gzSeq.length; 

		int ls = scores.length * scores[0].length * 8;
		System.out.println("l Scores:   " + ls);
		System.out.println("l gzScores: " + dat.gzScores.length);
		System.out.println("% gzScores: " + (double) dat.gzScores.length * 100 / ls);
		sOrig += ls;
		sGz += dat.gzScores.length; 

		int lol = oligoLength.length * 4;
		System.out.println("l oLen:   " + lol);
		System.out.println("l gzLen:  " + dat.gzLengths.length);
		System.out.println("% gzLen:  " + (double) dat.gzLengths.length * 100 / lol);
		sOrig += lol;
		sGz += dat.gzLengths.length; 

		int tml = oligoTm.length * 8;	
		System.out.println("l tm:     " + tml);
		System.out.println("l gzTm:   " + dat.gzTm.length);
		System.out.println("% gzTm:   " + (double) dat.gzTm.length * 100 / tml);
		sOrig += tml;
		sGz += dat.gzTm.length; 

		System.out.println("l total:   " + sOrig);
		System.out.println("l gzTotal: " + sGz);
		System.out.println("% gzTotal: " + (double) sGz * 100 / sOrig);

		System.out.println("---");
	}
	
	/**
	 * converts the score-data to score-data with a resolution of 1:1000
	 * 
	 * @param scores
	 * @return
	 */
	private int[] scores2Int(double[][] scores){
		// Every row must have the length of scores[0]; an empty array throws. Values are truncated
		// to thousandths: 0.8567 becomes 856.
		int numScores = scores.length;
		int numOligos = scores[0].length;
		int[] result = new int[numScores * numOligos];
		for (int i = 0; i < numScores; i++){
			for (int j=0; j < numOligos; j++)
				result[i*numOligos + j] = (int) (scores[i][j] * 1000d);  
		}
		return result;
		
	}

	/**
	 * debug method.
	 * @param seq
	 * @param scores
	 * @param oligoLength
	 * @param oligoTm
	 * @param dat
	 */
	private void testGz(String seq, double[][] scores, int[] oligoLength,
			double[] oligoTm, SeqSetData dat) {
		// Debug round-trip check; it compares only the first 25 entries, so inputs need at least
		// 25 oligos.
		String s = new String(doDecompress(dat.gzSeq));
		if(!seq.equals(s)){
			System.err.println("gzSeq != seq\n" + seq +"\n" + s);
		}
		double[][] ns = decompressScores(dat.gzScores, scores.length);
		for(int i= 0; i < ns.length; i++){
			for (int j=0; j < 25; j++){
				double d1 = ns[i][j];
				double d2 = scores[i][j];
				if (d1 != d2)
					System.out.println(i + ":" + j + "\t" + d1 + "!="+ d2);
			}
				
		}
		
		int[] nl = decompressLengths(dat.gzLengths);
		for (int i = 0; i < 25;  i++){
			if (nl[i] != oligoLength[i]){
				System.out.println(i + ":" + nl[i] + " - " + oligoLength[i]);
			}
		}
		
		double[] nt = decompressTm(dat.gzTm);
		for (int i = 0; i < 25;  i++){
			if (nt[i] != oligoTm[i]){
				System.out.println(i + ":" + nt[i] + " - " + oligoTm[i]);
			}
		}
	}
	
	
	/**
	 * Trims the current SeqSetCache to at max. CACHESIZE elements.
	 * It tries to do so without removing Elements that are referenced by
	 * locked Sets.
	 */
	private void trimExpanded(){
		// If every remaining queued entry is locked, the queue runs empty and the loop ends with
		// the cache still over CACHESIZE.
		while (needsTrimming()){
			SeqSet ss =  (SeqSet) qExpanded.pop();
		
			// actually this shouldn't happen...
			if (ss == null)
				return;
			
			// A locked set is popped from the queue but stays expanded; it returns to the queue
			// only when expandData calls toTop on it.
			if (lockedSeqSets.containsKey(ss)){
				continue;	
			}
			
			// Fields are cleared on the SeqSet itself, so any holder must call expandData or
			// lockSeqSet before reading them again.
			mapExpanded.remove(ss);
			
			// clear heavy weight memory
			ss.oScores 		= null;     
			ss.oligoLenghts = null;
			ss.oligoTm      = null;
			ss.seqStr       = null;
			ss.twScores     = null;
			ss.annStr       = null;
		}
	}
	/**
	 * Removes the lock from a SeqSet.
	 * @param ss
	 */
	public synchronized void unLockSeqSet(SeqSet ss){
		// The set stays expanded; it can only be evicted again once expandData has put it back in
		// the queue.
		lockedSeqSets.remove(ss);
	}
	
	/**
	 * FIFO-Queue for the List of expanded SeqSets.
	 */
	class Queue
	{

		/**
		 * Ids run from low up to hi - 1; hi is the next id to hand out, and low == hi means empty.
		 * toTop moves an entry to a new id, giving least-recently-used order rather than plain
		 * FIFO.
		 */
		long hi;
		long low;
		HashMap mapQueue;
		HashMap mapReverse;

		Queue(){
			mapQueue = new HashMap();
			mapReverse = new HashMap();
			low = 1;
			hi = 1;
		}

		/**
		 * Pops the oldest element of the queue.
		 */
		public Object pop(){
			// Ids left behind by toTop are holes in mapQueue and are skipped; null is returned
			// when nothing is left.
			while (true){
				if (low == hi)
					return null;
				Long id = new Long(low++);
				if (mapQueue.containsKey(id)){
					Object o = mapQueue.remove(id);
					mapReverse.remove(o);
					return o;
				}
			}
			
		}

		/**
		 * Pushes an object to the top of the queue.
		 * @param o
		 */
		public void push(Object o) {

			Long id = new Long(hi++);
			mapQueue.put(id, o); // add element to queue
			mapReverse.put(o, id);
		}

		public long size(){
			// Counts live entries, not the id span.
			return mapQueue.size();
		}

		public void toTop(Object o) {
			if (!mapReverse.containsKey(o)){
				push(o);
			} else {
				Long id = (Long) mapReverse.get(o);
				if (id.longValue() == hi)
					return;
				// The old id becomes a hole that pop skips; push rewrites mapReverse.
				mapQueue.remove(id);
				push(o);
			}
			
			
		}

		
		
	}
	
	
	/**
	 * Compressed Data Storage for SeqSets. 
	 * At this time the SeqSetData object can only be owned by one SeqSet.
	 *
	 */
	class SeqSetData
	{
		public byte[] gzSeq;
		public byte[] gzAnn;
		public byte[] gzLengths; 
		public byte[] gzScores;
		public byte[] gzTm;
		public int numScores;
		
		public SeqSet owner = null;
		SeqSetData(){
			gzSeq = null;
			gzAnn = null;
			gzScores = null;
			gzTm = null;
			gzLengths = null;
			numScores = 0;
		}
	}

	/**
	 * Unpacks the array produced by packData(int[]).
	 * @param data
	 * @return
	 */
	private int[] unpackData(byte[] data) {
		int iLen = data.length / 2;
		int[] sdata = new int[iLen];
		for (int i = 0; i < iLen; i++){
			int bl = data[i] & 0x000000FF;
			int bh = data[iLen+ i];
			short s = (short) (bl | (bh << 8));
			sdata[i] = s;
		}
		deltaPlus(sdata);
		return sdata;
	}

}
