/*
 * Empty SqlBasicListener, so callers override only the callbacks they need.
 */
package hiro.yoshioka.sql;

public class SqlConnectionAdaptor implements SqlBasicListener {

    @Override
    public void connected() {
    }

    @Override
    public void disconnected() {
    }
}
