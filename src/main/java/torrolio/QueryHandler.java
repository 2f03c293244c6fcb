package torrolio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

//
// COMM to/from server
//
public class QueryHandler implements Debug, DataConst
{
   /**
    * Only ever assigned here; no status decision in this class reads it.
    */
   boolean connected = false;          // not really used
   String serverDb;                    // server Database file (relative to server URL)
   String serverPage = "/oligowiz.html";

   public QueryHandler()
   {
      // Paths are appended to the server base URL, so both must begin with a slash.
      serverDb   = "/db-2.0.txt";
   }

   // retrieve Owz file from intermediate download file
   protected void __retrieveOwzFile(String owzUrl, OwzQuery query)
   {
      boolean doWrite = false;
        
      // collect output in buffer
      CharArrayWriter cw = new CharArrayWriter(500000);
      HttpURLConnection htcon = null;
      BufferedReader in = null;
      BufferedWriter bw = null;
        
      try
      {
         // Buffered-text variant of retrieveOwzFile; it is not called from the shown classes.
         URL url = new URL(owzUrl);
         htcon = (HttpURLConnection)url.openConnection();
         in = new BufferedReader (new InputStreamReader(htcon.getInputStream()));
            
         String s;
         while((s = in.readLine()) != null)
         {
            // output starts at the first "Owz" line
            if (s.startsWith("Owz"))
               doWrite = true;
                        
            // Lines before the first "Owz" line are dropped; once started, every later line is
            // kept, even those not starting with "Owz".
            if (doWrite)
            {
               if (s.startsWith("Fastafile"))
                  s = ToolBox.FastaFileRefDecode(s, query);
                                
               cw.write(s + "\n");
            }
         } // while readLine

         // If no "Owz" line ever arrived, status is left unchanged and nothing is written.
         if (doWrite)
         {
            cw.flush(); cw.close();
            htcon.disconnect(); htcon = null;
                
            // check for valid output
            if (null == query.owzFile)
               ToolBox.owzBrowse(query.fastaFile, query, null, true);
                
            // ERROR with a message is set both when the browse dialog is canceled and when it
            // was never shown because owzFile was already null after it.
            if (query.owzFile == null)
            {
               // user canceled
               query.status = OwzQuery.ERROR;
               query.errMsg = "No output filename specified";
            }
            else
            {
               // throws exceptions on error (not on user cancel)
               bw = new BufferedWriter(new FileWriter(query.owzFile));
               cw.writeTo(bw);
               bw.flush(); bw.close(); bw = null;
               // successfully retrieved Owz file:
               query.status = OwzQuery.COMPLETED;
            }
            // An exception while writing the file lands in the catch below and turns status to ERROR
            // with the exception message.
            cw = null;
         }
      }
      catch(Exception e)
      {
         query.status = OwzQuery.ERROR;
         query.errMsg = e.getMessage();
      }
      finally
      {
         close(in, htcon);
         try { if (bw != null) bw.close(); } catch (IOException e) { }
      }
   }

   // closes the reader and the connection of a request; either may be null
   private static void close(BufferedReader in, HttpURLConnection htcon)
   {
      try { if (in != null) in.close(); } catch (IOException e) { }
      if (htcon != null) htcon.disconnect();
   }

   // ---------------------------------------------------------------------
   // Connect to server, read DB file
   // ---------------------------------------------------------------------
   public boolean connectToServer(OwzServer server)
   {
      // connect once with quick request
      URL url = null;
      HttpURLConnection htcon = null;
      BufferedReader in = null;
      try
      {
         // First request only checks the server answers; nothing is read from it, and an
         // unreachable server throws and returns false.
         url = new URL(server.baseUrl + serverPage);
         htcon = (HttpURLConnection)url.openConnection();
         htcon.disconnect();
         
         // fetch organism database
         url = new URL(server.baseUrl + serverDb);
         htcon = (HttpURLConnection)url.openConnection();
         // Cleared before reading so a repeated connect does not append to old entries; on failure
         // partway the list may hold a partial file.
         server.dbFile.clear();
         in = new BufferedReader (new InputStreamReader(htcon.getInputStream()));
         String s;
         while((s = in.readLine()) != null)
            server.dbFile.add(s);

         return true;
      }
      catch(Exception e)
      {
         return false;
      }
      finally
      {
         close(in, htcon);
      }
   }

   // poll status on existing query
   public void pollJob(OwzQuery query, boolean readResult)
   {
      HttpURLConnection htcon = null;
      BufferedReader in = null;
      boolean err = false;
      
      try
      {
         // An empty e-mail adds no parameter; otherwise it is appended URL-encoded.
         String s = "".equals(query.server.email) ? "" : "&email=" + URLEncoder.encode(query.server.email, "UTF-8");
         // jobId already holds the "jobid=..." text cut from the submit response, so it forms the
         // query string as is.
         URL url = new URL(query.server.webFace + "?" + query.jobId + s);

         htcon = (HttpURLConnection)url.openConnection();
         in = new BufferedReader (new InputStreamReader(htcon.getInputStream()));
         
         // The first matching rule in a line decides; a download link ends polling at once, even
         // if an error marker appeared on an earlier line.
         while((s = in.readLine()) != null)
         {
            // after an error marker, collect the remaining lines as error message
            if (err)
            {
               query.status = OwzQuery.ERROR;
               // errMsg is appended to, so lines after the marker concatenate with no separator.
               query.errMsg += ToolBox.removeTags(s);
               continue;
            }
            
            if (s.indexOf("Webface Error") > -1)
               err = true;
            
            // Warnings are treated like errors: everything after them becomes the failure message.
            if (s.indexOf("Warnings:") > -1)
               err = true;
            
            if (s.indexOf("job has expired") > -1)
            {
               query.status = OwzQuery.ERROR;
               query.errMsg = "Job unknown or expired";
               return;
            }
            
               if (s.indexOf(query.server.baseUrl +  "/tmp/") > -1)
               {
                  int i = s.indexOf(query.server.baseUrl +  "/tmp/");
                  String owzUrl = s.substring(i);
                  query.owzURL = owzUrl.substring(0,owzUrl.indexOf("\""));
                  // If no link or marker is seen, status stays RUNNING and the runner polls again.
                  query.status = OwzQuery.RECEIVING; // ready for download
                  return;
               }
         }
      }
      catch(Exception e)
      {
         query.status = OwzQuery.ERROR;
         query.errMsg = e.getMessage();
      }
      finally
      {
         close(in, htcon);
      }
   }
   
   // retrieve Owz file from intermediate download file
   protected void retrieveOwzFile(String owzUrl, OwzQuery query, QueryRunner runner) throws Exception
   {
      // read in chunks
      byte[] buffer = new byte[64*1024]; // 64 K 

      // Only IOException is caught here; other exceptions propagate to QueryRunner, which sets
      // status ERROR without a message.
      try
      {
         // open files
         URL dlURL = new URL(owzUrl);
         
         // check for valid output
         if (null == query.owzFile)
            ToolBox.owzBrowse(query.fastaFile, query, null, true);
         
         if (query.owzFile == null)
         {
            // user canceled
            query.status = OwzQuery.ERROR;
            query.errMsg = "No output filename specified";
            return;
         }

         BufferedInputStream in = new BufferedInputStream(dlURL.openStream());
         FileOutputStream fs;
         try { fs = new FileOutputStream(query.owzFile); }
         catch (IOException ex) { in.close(); throw ex; }
         BufferedOutputStream out = new BufferedOutputStream(fs);
         
         // Counts download attempts; the size is reset so progress reflects only this attempt.
         query.svrTry++;
         query.svrDownloadSize = 0;

         // download
         int read = 0;
         try
         {
            while ((read = in.read(buffer)) > 0)
            {
               out.write(buffer, 0, read);
               query.svrDownloadSize+=read;
               // Fires per 64 K chunk so listeners can show download progress.
               runner.fireChangeEvent();
            }
         }
         finally
         {
            // read done...
            in.close();
            // Streams are closed even on a read error; the partial file stays on disk.
            out.flush();
            out.close();
         }

         query.status = OwzQuery.COMPLETED;
      }
      catch(IOException ex)
      {
         query.status = OwzQuery.ERROR;
         query.errMsg = ex.getMessage();
      }
   }
   
   
   // ---------------------------------------------------------------------
   // Pass the e-mail address for an existing job to the server
   // ---------------------------------------------------------------------
   protected void setEmail(OwzQuery q)
   {
      // Failures are ignored; the e-mail is optional for the job.
      HttpURLConnection htcon = null;
      BufferedReader in = null;
      try
      {
         HttpUpload hu = new HttpUpload(q.server.webFace + "?" + q.jobId + "&email=" + URLEncoder.encode(q.server.email, "UTF-8"));
         
         htcon = hu.openConnection();
         // The request is sent only once the response is read, so the loop below drains it.
         hu.connect();

         // read and discard the server response
         in = new BufferedReader (new InputStreamReader(htcon.getInputStream()));
         String s;
         while((s = in.readLine()) != null);
      }
      catch(Exception e)
      {
      }
      finally
      {
         close(in, htcon);
      }
   }
   
   // send a query to the server;
   // stores the job id in the query for further communication
   public void submitQuery(OwzQuery query, QueryRunner runner)
   {
      // character encoded sequences are disabled
      boolean crc32Encode = false;

      // Contains minimum probe length
      int minLen = query.pAutoOligoLen ? query.pOligoLenMin : query.pOligoLenAim;
      SimpleFastaReader fastaReader = new SimpleFastaReader(minLen);
      HttpURLConnection htcon = null;
      BufferedReader in = null;

      try
      {
         NumberFormat nform = new DecimalFormat("0.######");

         HttpUpload hu = new HttpUpload(query.server.webFace);
         hu.attachParam("configfile", query.server.configfile);
         String s;
         hu.attachParam("-localpath", "");
         hu.attachParam("-species", query.species);
         hu.attachParam("-length", "" + query.pOligoLenAim);
         // Auto lengths
         int max, min;
         if (query.pAutoOligoLen)
         {
            max = query.pOligoLenMax;
            min = query.pOligoLenMin;
         }
         else
         {
            // fixed length
            max = query.pOligoLenAim;
            min = max;
         } 
         hu.attachParam("-lmin", "" + min);
         hu.attachParam("-lmax", "" + max);
         // Tm
         hu.attachParam("-optTM", query.pAutoTm ? "" : ("" + query.pTm));
         if (query.pDnaRna)
            hu.attachParam("-DNARNA", "-DNARNA");
         hu.attachParam("-minph", "" + query.pHomMinPerc);
         hu.attachParam("-minlh", "" + query.pHomMinLen);
         hu.attachParam("-maxph", "" + query.pHomMaxPerc);
         hu.attachParam("-maxfh", nform.format(query.pHomMaxCutoff / 100.0).replace(',', '.'));
         hu.attachParam("-posscoretype", "" + query.pPosPref);

         // attach file
         try
         {
            // add encoded sequence if enabled
            if (crc32Encode)
            {
               // read
               ArrayList lst = fastaReader.parseFastaFile(query.fastaFile);

               // cat warnings
               query.comments += fastaReader.warnings;

               String sf = ToolBox.stringPseudoFileFromFastaList(lst);
               hu.attachFileContents(sf, "FASTASUB", query.fastaFile.getName(), "text/plain");
            }
            else
            {
               hu.attachFile(query.fastaFile.getPath(), "FASTASUB", query.fastaFile.getName(), "text/plain");
            }
         }
         catch(Exception e)
         {
            // Read errors are rewrapped so the message names the input file; the outer catch sets
            // status ERROR.
            throw new Exception("Failed to read input file: " + e.getMessage());
         }

         hu.toString();

         htcon = hu.openConnection();
         // Performs the upload and reports progress through the runner.
         hu.owzConnect(query, runner);

         // catch job id
         in = new BufferedReader (new InputStreamReader(htcon.getInputStream()));

         boolean err = false;

         while((s = in.readLine()) != null)
         {
            // after an error marker, collect the remaining lines as error message
            if (err)
            {
               query.status = OwzQuery.ERROR;
               query.errMsg += ToolBox.removeTags(s);
               continue;
            }

            if (s.indexOf("Webface Error") > -1)
               err = true;

            int js = s.indexOf("jobid=");
            int je = s.indexOf("&opt=wait");

            // Requires "jobid=" before "&opt=wait" on the same line; the kept text includes
            // "jobid=".
            if (js != -1 && je > js)
            {
               // A later matching line overwrites the id. If none matches, status stays STARTING and the
               // runner submits again.
               query.jobId = s.substring(js, je);

               // poll server for job status
               query.status = OwzQuery.RUNNING; // polling
            }
         }

         // happily submitted...
         hu = null;
      }
      catch(Exception e)
      {
         query.status = OwzQuery.ERROR;
         query.errMsg = e.getMessage();
      }
      finally
      {
         close(in, htcon);
      }
   }

   public void test()
   {

   }
}
