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
      // Only the transition 1 to 2 is allowed; any other request is rejected without change.
      if (newStatus == 2 && query.status == 1)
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

      // Each round runs one step for the current status; statuses 4 and 6 end the loop.
      while(true)
      {
         prevStatus = query.status;
         sleep = 500;
         
         switch(query.status)
         {
            case 2: // pending
               qh.submitQuery(query, this);
               break;
            case 3: // polling
               qh.pollJob(query, false);
               break;
            case 4: // finished
               requestShutdown();
               break;
            case 5: // ready for download
               try
               {
                  qh.retrieveOwzFile(query.owzURL, query, this);
               }
               catch(Exception fe)
               {
                  // Non-IO failures from the download end here without setting errMsg.
                  query.status = 6;
               }

               break;
            case 6: // failed
               requestShutdown();
               break;
         }

         // notify listeners if the status changed
         if (prevStatus != query.status)
         {
            this.fireChangeEvent();
            sleep = 500;
         }
         
         // Checked after notifying so the final 4 or 6 status is still reported.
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
