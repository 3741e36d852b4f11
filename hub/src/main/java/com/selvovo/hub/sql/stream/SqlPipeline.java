/*
 * Streams the rows of a query into a batched update using several threads. The builder chain takes
 * the query and row mapper, then a transform, then the update statement with its ValuePropagator.
 * commitBatchesIndependently returns a copy that commits after each batch. process runs the query
 * once, starts threadCount ResultSetIterator workers on the same result set and sends each mapped
 * value through the transform into one BatchUpdater. After every worker finishes, it flushes the
 * last partial batch. The workers and the updater share one SqlMonitor, so cursor reads and
 * statement writes never overlap.
 */
package com.selvovo.hub.sql.stream;

import com.selvovo.hub.exceptions.HubInterruptedException;
import com.selvovo.hub.executor.ExecutorShutdownService;
import com.selvovo.hub.sql.SqlFunction;
import com.selvovo.hub.sql.statement.SqlStatementSupport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlPipeline<S, T> {

    public static class SourceBuilder {

        private final ExecutorShutdownService executorShutdownService;

        /**
         * Lombok inserts a null check for this parameter, so a null argument fails with
         * NullPointerException at construction.
         */
        public SourceBuilder(@NonNull ExecutorShutdownService executorShutdownService) {

            this.executorShutdownService = executorShutdownService;
        }

        public <S> TargetBuilder<S> withQuery(PreparedStatement query, SqlFunction<ResultSet, S> function) {
            return new TargetBuilder<S>(executorShutdownService, query, function);
        }
    }

    public static class TargetBuilder<S> {

        private final PreparedStatement query;
        private final SqlFunction<ResultSet, S> function;
        private final ExecutorShutdownService executorShutdownService;

        TargetBuilder(ExecutorShutdownService executorShutdownService, @NonNull PreparedStatement query,
                @NonNull SqlFunction<ResultSet, S> function) {
            this.query = query;
            this.function = function;
            this.executorShutdownService = executorShutdownService;
        }

        public <T> Builder<S, T> transform(Function<S, T> transform) {
            return new Builder<S, T>(executorShutdownService, query, function, transform);
        }
    }

    public static class Builder<S, T> {
        private final PreparedStatement query;
        private final SqlFunction<ResultSet, S> function;
        private final Function<S, T> transform;

        private final ExecutorShutdownService executorShutdownService;

        Builder(ExecutorShutdownService executorShutdownService, PreparedStatement query,
                SqlFunction<ResultSet, S> function, @NonNull Function<S, T> transform) {
            this.query = query;
            this.function = function;
            this.executorShutdownService = executorShutdownService;
            this.transform = transform;
        }

        public SqlPipeline<S, T> updateWith(PreparedStatement update, ValuePropagator<T> propagator) {
            // Builders always start with per-batch commits off; call commitBatchesIndependently on
            // the result to turn them on.
            return new SqlPipeline<S, T>(executorShutdownService, query, function, transform, update, propagator,
                    false);
        }
    }

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private static final int MAX_CONCURRENCY = 20;

    /**
     * Rows per JDBC batch; BatchUpdater accepts it because it lies between 2 and 999.
     */
    public static final int MAX_BATCH_SIZE = 100;

    static SourceBuilder builder(ExecutorShutdownService executorShutdownService) {
        return new SourceBuilder(executorShutdownService);
    }

    private final PreparedStatement query;

    private final SqlFunction<ResultSet, S> sourceValueFunction;

    private final Function<S, T> transform;

    private final PreparedStatement update;

    private final ValuePropagator<T> propagator;

    private final boolean commitBatchesIndependently;

    private final ExecutorShutdownService executorShutdownService;

    /**
     * Returns a new pipeline with the same statements and functions that differs only in the
     * commit flag; this instance is unchanged.
     */
    public SqlPipeline<S, T> commitBatchesIndependently() {
        return new SqlPipeline<S, T>(executorShutdownService, query, sourceValueFunction, transform, update,
                propagator, true);
    }

    public void process() {
        // Created for each run, so separate process calls on one pipeline do not share a lock.
        SqlMonitor monitor = new SqlMonitor();
        SqlStatementSupport.executeQuery(query, resultSet -> {
            AtomicBoolean done = new AtomicBoolean();
            BatchUpdater<T> updater = createBatchUpdater(monitor);
            Consumer<? super S> transformUpdate = createTransformUpdate(updater);

            // A fresh pool for each run, sized by threadCount so that each worker gets its own
            // thread.
            ExecutorService executorService = Executors.newFixedThreadPool(threadCount());
            List<ResultSetIterator<S>> runnables = createResultSetIterators(monitor, resultSet, done, transformUpdate);
            try {
                // invokeAll waits for every worker to finish; get then rethrows the first failure
                // in list order.
                for (Future<?> future : executorService.invokeAll(runnables)) {
                    future.get();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                throw new HubInterruptedException(e);
            } catch (ExecutionException e) {
                // A failed worker ends the run before the final flush, so values batched since the
                // last flush are never executed.
                throw new IllegalStateException("Pipeline worker failed", e.getCause());
            } finally {
                executorShutdownService.shutdown(executorService, true, logger);
            }
            // With 250 values and batches of 100, accept flushes at 100 and at 200, and this call
            // sends the last 50.
            updater.flush();
            return true;
        });

    }

    BatchUpdater<T> createBatchUpdater(SqlMonitor monitor) {
        return new BatchUpdater<T>(monitor, update, propagator, commitBatchesIndependently, SqlPipeline.MAX_BATCH_SIZE);
    }

    private Consumer<? super S> createTransformUpdate(BatchUpdater<T> updater) {
        // The transform runs on the worker thread outside the monitor; only updater.accept takes
        // the lock.
        return s -> updater.accept(transform.apply(s));
    }

    private List<ResultSetIterator<S>> createResultSetIterators(SqlMonitor monitor, ResultSet resultSet,
            AtomicBoolean done, Consumer<? super S> transformUpdate) {
        // One iterator per thread, all sharing the same result set, done flag and monitor.
        return IntStream.range(0, threadCount()).boxed()
                .map(i -> createResultSetIterator(done, monitor, resultSet, sourceValueFunction, transformUpdate))
                .collect(Collectors.toList());
    }

    private ResultSetIterator<S> createResultSetIterator(AtomicBoolean done, SqlMonitor monitor, ResultSet resultSet,
            SqlFunction<ResultSet, S> sourceValueFunction, Consumer<? super S> action) {
        return new ResultSetIterator<S>(done, monitor, resultSet, sourceValueFunction, action);
    }

    int threadCount() {
        // Twice the processor count, capped at 20: 4 processors give 8 threads and 16 processors
        // give 20.
        return Math.min(MAX_CONCURRENCY, Runtime.getRuntime().availableProcessors() * 2);
    }

    boolean isCommitBatchesIndependently() {
        return commitBatchesIndependently;
    }

    private SqlPipeline(ExecutorShutdownService executorShutdownService, PreparedStatement query,
            SqlFunction<ResultSet, S> sourceValueFunction, Function<S, T> transform, @NonNull PreparedStatement update,
            @NonNull ValuePropagator<T> propagator, boolean commitBatchesIndependently) {
        this.executorShutdownService = executorShutdownService;
        this.query = query;
        this.sourceValueFunction = sourceValueFunction;
        this.transform = transform;
        this.update = update;
        this.propagator = propagator;
        this.commitBatchesIndependently = commitBatchesIndependently;
    }

}
