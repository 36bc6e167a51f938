/*
 * Holds pending requests in first-in, first-out order for consumer threads. putRequest appends and
 * wakes waiters, and getRequest blocks until an element exists, then removes the oldest; adding
 * and removing happen under the queue object's monitor.
 */
package hiro.yoshioka.sql.engine;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RequestQueue {
    protected Log fLogger = LogFactory.getLog(this.getClass());
    private final LinkedList<Request> queue = new LinkedList<Request>();

    /**
     * Loops instead of checking once because notifyAll wakes every waiter and only one can take
     * each added request. An interrupt is logged and waiting resumes, so this never returns null.
     */
    public synchronized Request getRequest() {
        fLogger.trace(new StringBuilder("lock queue.size()...").append(queue.size()).toString());
        while (queue.size() <= 0){
            try {
                fLogger.fatal("before lock");
                wait();
                fLogger.fatal("before after");
            } catch (final InterruptedException e) {
                fLogger.fatal("lock interrupted...", e);
            }
         }
        return queue.removeFirst();
    }

    public synchronized Collection<Request> list(){
        fLogger.trace(new StringBuilder(" return list.").append(queue).toString());
        // Returns a snapshot copy taken under the lock, so iterating it cannot race
        // with putRequest.
        return new LinkedList<Request>(queue);
    }

    public synchronized void putRequest(final Request obj) {
        fLogger.trace(new StringBuilder(" queue.addLast.").append(obj).toString());
        queue.addLast(obj);
        notifyAll();
        fLogger.trace(" called notifyAll.");
    }

    public int getSize(){
        return queue.size();
    }

}
