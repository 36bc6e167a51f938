/*
 * A Runnable whose run method does nothing.
 */
package hiro.yoshioka.sql.engine;

public class RequestThread implements Runnable {

    @Override
    public void run() {
    }

}
