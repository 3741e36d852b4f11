/*
 * Represents one configuration transaction, tied to the thread that creates it through a static
 * ThreadLocal. Construction gets a transaction-scoped service from
 * DefaultConfigurationManagementService and binds itself as the thread's current transaction. The
 * transaction is active while that scoped service is non-null. commit saves the configuration
 * atomically, together with the scoped generation, when it has changed. It then stores change
 * history and reloads the configuration, either at once or as a commit action of an enclosing
 * TransactionService transaction. commit and rollback both clear the scoped service and unbind the
 * thread.
 */
package com.selvovo.internal.hub.configuration;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.selvovo.hub.configuration.spi.Configuration;
import com.selvovo.hub.configuration.spi.ConfigurationDelta;
import com.selvovo.hub.configuration.transaction.ConfigurationTransaction;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionMetadata;
import com.selvovo.hub.transaction.TransactionService;

import java.util.Optional;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Default implementation of {@link ConfigurationTransaction}.
 * 
 */
class DefaultConfigurationTransaction extends ConfigurationTransaction {

    /**
     * Holds at most one transaction per thread; setCurrentTransaction refuses to bind a second
     * one.
     */
    private static final ThreadLocal<DefaultConfigurationTransaction> currentTransaction = new ThreadLocal<>();

    static @Nullable DefaultConfigurationTransaction getCurrentTransaction() {
        return currentTransaction.get();
    }

    /**
     * Unbinds without ending the transaction, which lets an outer transaction be suspended and
     * later rebound.
     */
    static void clearCurrentTransaction() {
        currentTransaction.remove();
    }

    /**
     * Stays null until setMetadata is called; it is handed to history storage as an Optional.
     */
    private @Nullable ConfigurationTransactionMetadata metadata = null;

    private final DefaultConfigurationManagementService configurationManagementService;

    /**
     * Non-null exactly while the transaction is active; clearTransaction sets it to null on commit
     * or rollback.
     */
    private @Nullable ConfigurationTransactionAuditingService transactionScopedConfigurationManagementService;

    private final TransactionService transactionService;

    /**
     * Construct the transaction. Fails if a transaction is already active on the current thread.
     * 
     * @param configurationManagementService
     *            must not be null
     * @param transactionService
     *            must not be null
     * @throws IllegalStateException
     *             if a transaction is already active on the current thread
     */
    protected DefaultConfigurationTransaction(DefaultConfigurationManagementService configurationManagementService,
            TransactionService transactionService) {
        this.configurationManagementService = checkNotNull(configurationManagementService);
        this.transactionService = checkNotNull(transactionService);
        this.transactionScopedConfigurationManagementService = configurationManagementService
                .createTransactionScopedConfigurationManagementService();
        // Binding comes last, so construction throws IllegalStateException if the thread already
        // has a bound transaction.
        setCurrentTransaction();
    }

    private void setCurrentTransaction() {
        checkState(getCurrentTransaction() == null, "A transaction is already active on the current thread");
        currentTransaction.set(this);
    }

    /**
     * Rebinds this transaction, for instance to restore an outer one after an independent
     * transaction. It fails if another transaction is bound.
     */
    void setAsCurrentTransaction() {
        setCurrentTransaction();
    }

    TransactionScopedConfigurationManagementService getConfigurationManagementService() {
        checkTransactionActive();
        checkThread();

        // Narrows the auditing service with a cast, so a scoped service of another
        // ConfigurationTransactionAuditingService type would throw ClassCastException.
        return (TransactionScopedConfigurationManagementService) checkNotNull(transactionScopedConfigurationManagementService);
    }

    @Override
    public void rollback() {
        DefaultConfigurationTransaction transaction = getCurrentTransaction();
        // Also accepts no bound transaction, so calling rollback again, or after commit, does
        // nothing harmful; only a different bound transaction fails.
        checkState(transaction == null || transaction == this, "Incorrect thread access to transaction");
        clearTransaction();
    }

    @Override
    public void commit() {
        checkThread();
        checkTransactionActive();

        try {
            // Even without changes, change history is still stored, but there is no save and no
            // reload.
            if (configurationChanged()) {
                commitConfiguration();
            } else {
                storeConfigurationChanges();
            }
        } finally {
            // Runs even if saving throws, so the thread is always unbound and the transaction
            // cannot be committed again.
            clearTransaction();
        }

    }

    @Override
    public void setMetadata(@NonNull ConfigurationTransactionMetadata metadata) {
        checkThread();
        this.metadata = metadata;
    }

    @Override
    public Optional<ConfigurationTransactionMetadata> getMetadata() {
        checkThread();
        return Optional.ofNullable(metadata);
    }

    @Override
    public void prepareConfigurationDeltaForStorage(ConfigurationDelta delta) {
        checkThread();
        checkTransactionActive();
        checkNotNull(transactionScopedConfigurationManagementService).prepareConfigurationDeltaForStorage(delta);
    }

    private boolean configurationChanged() {
        return checkNotNull(transactionScopedConfigurationManagementService).configurationChanged();
    }

    private void commitConfiguration() {
        // save the new configuration
        long transactionGeneration = checkNotNull(transactionScopedConfigurationManagementService).getGeneration();
        Configuration configuration = checkNotNull(transactionScopedConfigurationManagementService).getConfiguration();
        configurationManagementService.saveAtomically(transactionGeneration, configuration);

        // Store diff and other configuration metadata history
        storeConfigurationChanges();

        // Reload the configuration now or once the global transaction commits
        registerOrPerformCommitAction();
    }

    private void storeConfigurationChanges() {
        checkNotNull(transactionScopedConfigurationManagementService).storeConfigurationChanges(getMetadata());
    }

    private void registerOrPerformCommitAction() {
        // Inside an active global transaction, the reload waits until that transaction commits;
        // otherwise it happens immediately.
        if (transactionService.isTransactionActive()) {
            transactionService.addCommitAction(this::performCommitAction);
        } else {
            // just perform the commit action
            performCommitAction();
        }
    }

    private void performCommitAction() {
        configurationManagementService.reloadConfiguration();
    }

    private void clearTransaction() {
        transactionScopedConfigurationManagementService = null;
        // Unbinds only if this is the bound transaction, so ending a transaction that is no longer
        // bound leaves the thread's current one in place.
        if (getCurrentTransaction() == this) {
            clearCurrentTransaction();
        }
    }

    void checkTransactionActive() {
        checkState(isTransactionActive(), "Transaction is not active");

    }

    boolean isTransactionActive() {
        return transactionScopedConfigurationManagementService != null;
    }

    void checkThread() {
        // Compares against the calling thread's ThreadLocal, so calls from another thread, or
        // after the transaction has ended, fail.
        checkState(getCurrentTransaction() == this, "Incorrect thread access to transaction");
    }
}
