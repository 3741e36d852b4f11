/*
 * Runs Spring MVC asynchronous work on a thread pool. Each task given to execute or submit is
 * wrapped first, so it runs inside TransactionalExecutor.invokeInTransaction and, nested within
 * that, ConfigurationTransactionService.runInTransaction.
 */
package com.selvovo.hub.http;

import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.transaction.TransactionalExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.springframework.scheduling.concurrent.ConcurrentTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class AsyncSupportTaskExecutor extends ConcurrentTaskExecutor {

    private final ConfigurationTransactionService transactionService;
    private final TransactionalExecutor transactionalExecutor;

    @Inject
    public AsyncSupportTaskExecutor(ConfigurationTransactionService transactionService,
            TransactionalExecutor transactionalExecutor) {
        // A fixed pool of eight threads, so tasks beyond eight wait in the pool's queue.
        this(transactionService, transactionalExecutor, Executors.newFixedThreadPool(8));
    }

    /**
     * Package-private constructor that accepts any Executor in place of the fixed pool.
     */
    AsyncSupportTaskExecutor(ConfigurationTransactionService transactionService,
            TransactionalExecutor transactionalExecutor, Executor executor) {
        super(executor);
        this.transactionService = transactionService;
        this.transactionalExecutor = transactionalExecutor;
    }

    @Override
    public void execute(Runnable task) {
        super.execute(wrap(task));
    }

    @Override
    public Future<?> submit(Runnable task) {
        return super.submit(wrap(task));
    }

    @Override
    public <T> Future<T> submit(Callable<T> task) {
        return super.submit(wrap(task));
    }

    private Runnable wrap(Runnable task) {
        return () -> transactionalExecutor.invokeInTransaction(() -> {
            transactionService.runInTransaction(task);
            // The boolean only gives invokeInTransaction a value to return; the task's work
            // happens inside runInTransaction.
            return true; // to allow invoking in transaction
        });
    }

    private <T> Callable<T> wrap(Callable<T> task) {
        // runInTransaction takes a Runnable, which cannot return a value, so the Callable's result
        // goes out through this holder and is read once the inner transaction ends.
        AtomicReference<T> result = new AtomicReference<>();
        return () -> transactionalExecutor.<T> invokeInTransaction(() -> {
            transactionService.runInTransaction(() -> result.set(CheckedExecutor.callUnchecked(task)));
            return result.get();
        });
    }

}
