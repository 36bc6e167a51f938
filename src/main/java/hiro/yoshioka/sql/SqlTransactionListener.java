package hiro.yoshioka.sql;

//TODO : rename SqlDetailListener
public interface SqlTransactionListener {

    /**
     * Receives transaction lifecycle events, from start through commit or rollback to end.
     */
    public void transactionStarted();

    /**
     * @param message
     *            can be empty.
     */
    public void executionStatus(SQLExecutionStatus status, boolean succeeded,
            String... message);

    public void commited();

    public void rollbacked();

    /**
     * Be notified after transaction is ended.
     */
    public void transactionEnded();
}
