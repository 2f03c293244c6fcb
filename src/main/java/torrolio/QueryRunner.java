package torrolio;

import javax.swing.event.ChangeListener;

//
// COMM to/from server
//
public class QueryRunner extends SimpleEventHandler implements Runnable, Debug
{
   protected QueryHandler qh = new QueryHandler();
   protected OwzQuery query;

   protected Thread selfThread = null;
   protected boolean shutdownReq = false;

   public QueryRunner(OwzQuery query, ChangeListener listener)
   {
      this.query = query;
      this.addChangeListener(listener);
   }

   public OwzQuery getQuery()
   {
      return query;
   }

   // ask the loop to stop
   public void requestShutdown()
   {
      shutdownReq = true;
   }

   // only a new query may be set to pending
   public boolean requestStatusChange(int newStatus)
   {
      // Only the transition NOTSTARTED to STARTING is allowed; any other request is rejected
      // without change.
      if (newStatus == OwzQuery.STARTING && query.status == OwzQuery.NOTSTARTED)
      {
         query.status = newStatus;
         fireChangeEvent();
         return true;
      }
      return false;
   }

   // Loop
   public void run()
   {
      int prevStatus;
      int sleep;

      // Each round runs one step for the current status; COMPLETED and ERROR end the loop.
      while(true)
      {
         prevStatus = query.status;
         sleep = 500;
         
         switch(query.status)
         {
            case OwzQuery.STARTING: // pending
               qh.submitQuery(query, this);
               break;
            case OwzQuery.RUNNING: // polling
               qh.pollJob(query, false);
               break;
            case OwzQuery.COMPLETED:
               requestShutdown();
               break;
            case OwzQuery.RECEIVING: // ready for download
               try
               {
                  qh.retrieveOwzFile(query.owzURL, query, this);
               }
               catch(Exception fe)
               {
                  // Non-IO failures from the download end here without setting errMsg.
                  query.status = OwzQuery.ERROR;
               }

               break;
            case OwzQuery.ERROR:
               requestShutdown();
               break;
         }

         // notify listeners if the status changed
         if (prevStatus != query.status)
         {
            this.fireChangeEvent();
            sleep = 500;
         }
         
         // Checked after notifying so the final COMPLETED or ERROR status is still reported.
         if (shutdownReq)
         {
            selfThread = null;
            return;
         }

         // wait before the next round
         try { Thread.sleep(sleep); } catch(Exception ee) { }
      }
   }

   // new Thread
   public Thread start()
   {
      selfThread = new Thread(this);
      selfThread.start();
      return selfThread;
   }
}
