/*
 * A worker that pulls rows from a result set shared with other workers until the rows run out or
 * its thread is interrupted. Advancing the cursor and mapping the row happen under the shared
 * SqlMonitor. The action then runs outside the lock, so several workers can process rows at the
 * same time. Whichever worker first sees the end sets the shared done flag, and the others stop at
 * their next loop check.
 */
package com.selvovo.hub.sql.stream;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.SqlFunction;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.sql.ResultSet;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.jdt.annotation.Nullable;

public class ResultSetIterator<T> implements Callable<Void> {

    private final AtomicBoolean done;

    private final SqlMonitor monitor;

    private final ResultSet resultSet;

    private final SqlFunction<ResultSet, T> function;

    private final Consumer<? super T> action;

    public ResultSetIterator(AtomicBoolean done, SqlMonitor monitor, ResultSet resultSet,
            SqlFunction<ResultSet, T> function, Consumer<? super T> action) {
        this.done = done;
        this.monitor = monitor;
        this.resultSet = resultSet;
        this.function = function;
        this.action = action;
    }

    @Override
    @Nullable
    public Void call() throws InterruptedException {
        while (done.get() != true) {
            // Checked once per row, so cancelling the worker takes effect between rows.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            tryAdvance();
        }
        return null;
    }

    private boolean tryAdvance() {
        return SqlCheckedExecutor.call(() -> {
            T t;
            synchronized (monitor) {
                if (resultSet.next()) {
                    t = Preconditions.checkNotNull(function.apply(resultSet));
                } else {
                    done.set(true);
                    return false;
                }
            }

            action.accept(t);
            return true;
        });
    }

}
