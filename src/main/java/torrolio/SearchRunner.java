/*
 * Runs an oligo search on its own thread, either over every sequence set in the collection or over
 * only the selected one. Found counts are added into the shared search info, and progress goes to
 * the searching dialog. stop and requestShutDown set a volatile flag that the loop checks before
 * each set, and the dialog is disposed when run ends.
 */
package torrolio;

import java.util.Iterator;

//
// Runs the oligo search in its own thread
//
public class SearchRunner extends SimpleEventHandler implements Runnable, Debug
{
   private OligoSearchInfo searchInfo;
   private boolean applyToAll;
   private Thread selfThread = null;
   private volatile boolean shutdownReq = false;
   private SeqSetCollection seqs;
   private DlgSearching dlg;

   public SearchRunner(SeqSetCollection seqs, OligoSearchInfo searchInfo, boolean applyToAll, DlgSearching dlg)
   {
      this.searchInfo = searchInfo;
      this.seqs = seqs;
      this.applyToAll = applyToAll;
      this.dlg = dlg;
   }

   public void requestShutDown()
   {
      shutdownReq = true;
   }

   public void run()
   {
      searchInfo.progress = 0;
      searchInfo.oligosFound = 0;
      dlg.updateProgress(0, 1, 0);
            
      if (applyToAll == true)
      {
         searchInfo.maxSearch = seqs.size();
         SeqSet ss;

         // progress is raised only after a set is searched, so with 3 sets the dialog shows 0, 1
         // and 2 before each search.
         for(Iterator i = seqs.iterator() ; i.hasNext() && (shutdownReq == false) ; searchInfo.progress ++)
         {
            dlg.updateProgress(0, searchInfo.maxSearch, searchInfo.progress);
            if (shutdownReq) break;
            ss = (SeqSet)i.next();
            searchInfo.oligosFound += ss.searchForOligos(searchInfo);
         }
      }
      else
      {
         dlg.updateProgress(0, 1, 1);
         searchInfo.oligosFound = seqs.getSelected().searchForOligos(searchInfo);

         searchInfo.maxSearch = 1;
      }

      selfThread = null;
      dlg.dispose();
   }

   public Thread start()
   {
      selfThread = new Thread(this);
      selfThread.start();
      return selfThread;
   }

   public void stop()
   {
      // Waits 100 ms without joining the thread, so a set already being searched runs to its end.
      if (selfThread != null)
         try { this.requestShutDown(); Thread.sleep(100); } catch(Exception me) { }

      dlg.dispose();
   }
}
