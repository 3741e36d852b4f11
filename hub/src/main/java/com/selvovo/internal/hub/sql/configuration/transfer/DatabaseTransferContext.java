/*
 * Holds the shared state of one transfer between two data sources: an abortable executor for each
 * side, the current state, an optional error message, progress, and a one-shot latch. initialize
 * must run before either executor getter is called. State changes and abort run under one lock, so
 * a status read sees a state and message that match. The latch is released by abort, or by
 * acknowledgeTransferResult once the state is COMPLETE or ERROR; awaitAcknowledgement blocks until
 * then.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.sql.SqlOperationExecutorFactory;
import com.selvovo.hub.sql.configuration.DatabaseTransferStatus;
import com.selvovo.hub.sql.configuration.DatabaseTransferStatus.DatabaseTransferState;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;

import javax.sql.DataSource;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Carries state for a database transfer. Specifically, provides a mechanism to request a cancellation of a transfer in
 * progress and report transfer state to the client.
 */
class DatabaseTransferContext {
    private final SqlOperationExecutorFactory executorFactory;
    /**
     * Null until initialize runs; abort does nothing while either executor is still null.
     */
    private @Nullable AbortableSqlOperationExecutor sourceOperationExecutor;
    private @Nullable AbortableSqlOperationExecutor targetOperationExecutor;
    private DatabaseTransferStatus.DatabaseTransferState transferState;
    private final boolean isAutomaticTransfer;

    /**
     * Count of one, so the first release opens it and later countDown calls have no effect.
     */
    private final CountDownLatch acknowledgement;

    private final Progress progress;

    private Optional<String> errorMessage;

    private final Object lock = new Object();

    public DatabaseTransferContext(SqlOperationExecutorFactory executorFactory, boolean isAutomaticTransfer) {
        this.executorFactory = Preconditions.checkNotNull(executorFactory, "Must provide an executorFactory");
        this.isAutomaticTransfer = isAutomaticTransfer;
        // A new context starts IN_PROGRESS, so status reads report a percentage even before
        // initialize.
        this.transferState = DatabaseTransferState.IN_PROGRESS;
        this.acknowledgement = new CountDownLatch(1);
        this.progress = new Progress();
        this.errorMessage = Optional.empty();
    }

    public void initialize(DataSource sourceDataSource, DataSource targetDataSource) {
        Preconditions.checkNotNull(sourceDataSource, "Must provide a sourceDataSource");
        Preconditions.checkNotNull(targetDataSource, "Must provide a targetDataSource");
        sourceOperationExecutor = new AbortableSqlOperationExecutor(executorFactory.create(sourceDataSource));
        targetOperationExecutor = new AbortableSqlOperationExecutor(executorFactory.create(targetDataSource));
    }

    public AbortableSqlOperationExecutor getSourceOperationExecutor() {
        return Preconditions.checkNotNull(sourceOperationExecutor,
                "Must initialize context before requesting sourceOperationExecutor");
    }

    public AbortableSqlOperationExecutor getTargetOperationExecutor() {
        return Preconditions.checkNotNull(targetOperationExecutor,
                "Must initialize context before requesting targetOperationExecutor");
    }

    public DatabaseTransferStatus getTransferStatus() {
        synchronized (lock) {
            if (transferState == DatabaseTransferState.IN_PROGRESS) {
                // While in progress the status carries the progress percentage. ERROR always has a
                // message, because transferError sets the state and the message together under the
                // lock.
                return DatabaseTransferStatus.createInProgress(getProgress().getProgressPrecentage());
            } else if (transferState == DatabaseTransferState.ERROR) {
                return DatabaseTransferStatus.createError(errorMessage.get());
            } else {
                return DatabaseTransferStatus.createForState(transferState);
            }
        }
    }

    public void transferComplete() {
        synchronized (lock) {
            transferState = DatabaseTransferState.COMPLETE;
            errorMessage = Optional.empty();
        }
    }

    public void transferError(String errorMessage) {
        synchronized (lock) {
            transferState = DatabaseTransferState.ERROR;
            this.errorMessage = Optional.of(errorMessage);
        }
    }

    public Progress getProgress() {
        return progress;
    }

    public void abort() {
        synchronized (lock) {
            // Before initialize there is nothing to stop, so the request is ignored and the latch
            // stays closed.
            if (sourceOperationExecutor != null && targetOperationExecutor != null) {
                getSourceOperationExecutor().requestAbort();
                getTargetOperationExecutor().requestAbort();
                // Abort sets the state to NONE rather than ERROR or COMPLETE and releases the
                // latch at once, so a waiting transfer resumes without a client acknowledgement.
                // Operations already running finish, and the executors refuse the next one.
                transferState = DatabaseTransferState.NONE;
                acknowledgement.countDown();
            }
        }
    }

    public void acknowledgeTransferResult() {
        synchronized (lock) {
            // An acknowledgement while IN_PROGRESS or NONE is ignored, so the waiter is released
            // only after a result exists.
            if (transferState == DatabaseTransferState.COMPLETE || transferState == DatabaseTransferState.ERROR) {
                acknowledgement.countDown();
            }
        }
    }

    public void awaitAcknowledgement() {
        // CheckedExecutor handles the checked InterruptedException from await, so this method does
        // not declare it.
        CheckedExecutor.run(() -> acknowledgement.await());
    }

    boolean isAcknowledged() {
        return acknowledgement.getCount() == 0;
    }

    public boolean isAutomaticTransfer() {
        return isAutomaticTransfer;
    }
}
