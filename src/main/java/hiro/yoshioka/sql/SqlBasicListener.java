package hiro.yoshioka.sql;

/**
 * Callback for connect and disconnect events of a connection.
 */
public interface SqlBasicListener {
    /**
     * Be notified after disconnecting from a database.
     */
    public void disconnected();

    /**
     * Be notified after Connecting to database.
     */
    public void connected();
}
