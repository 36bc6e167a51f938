/*
 * Implements every listener callback as an empty method, so a listener can extend it and override
 * only the callbacks it needs.
 */
package hiro.yoshioka.sql.engine;

import hiro.yoshioka.sql.IRequestListener;
import hiro.yoshioka.sql.params.ConnectionProperties;

public class RequestAdaptor implements IRequestListener {
    @Override
    public void called_pre(final Request request, final SQLOperationType operation) {
    }

    @Override
    public void beginTask(final String taskName, final int row) {
    }

    @Override
    public void subTask(final String subTaskName) {
    }

    @Override
    public void worked(final int i) {
    }

    @Override
    public void called_done(final Request request, final SQLOperationType operation,
        final ConnectionProperties properties, final Object arg) {
    }

}
