/*
 * Creates DefaultConfigurationTransaction instances and runs code inside them. runInTransaction
 * joins the transaction already bound to the thread, or else begins one, commits it when the
 * runnable returns and rolls it back if it throws. runInIndependentTransaction unbinds any outer
 * transaction so that a fresh one is created, and then rebinds the outer one.
 */
package com.selvovo.internal.hub.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.configuration.transaction.ConfigurationTransaction;
import com.selvovo.hub.configuration.transaction.ConfigurationTransactionService;
import com.selvovo.hub.transaction.TransactionService;

import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Default implementation of {@link ConfigurationTransactionService}.
 * 
 */
@Component
public class DefaultConfigurationTransactionService implements ConfigurationTransactionService {

    private final DefaultConfigurationManagementService configurationManagementService;
    private final TransactionService transactionService;

    @Inject
    DefaultConfigurationTransactionService(DefaultConfigurationManagementService configurationManagementService,
            TransactionService transactionService) {
        this.configurationManagementService = checkNotNull(configurationManagementService);
        this.transactionService = checkNotNull(transactionService);
    }

    @Override
    public ConfigurationTransaction beginTransaction() {
        // Throws IllegalStateException if the calling thread already has a bound transaction.
        return new DefaultConfigurationTransaction(configurationManagementService, transactionService);
    }

    @Override
    public Optional<ConfigurationTransaction> getCurrentTransaction() {
        return Optional.ofNullable(DefaultConfigurationTransaction.getCurrentTransaction());
    }

    @Override
    public void runInTransaction(Runnable runnable) {
        Optional<ConfigurationTransaction> currentTransaction = getCurrentTransaction();
        if (currentTransaction.isPresent()) {
            // When joining an existing transaction, neither commit nor rollback happens here;
            // whoever owns that transaction decides.
            runnable.run();
        } else {
            ConfigurationTransaction newTransaction = beginTransaction();
            try {
                runnable.run();
                // The commit sits inside the try, so a failing commit also leads to rollback,
                // which accepts an already-cleared transaction.
                newTransaction.commit();
            } catch (RuntimeException | Error e) {
                newTransaction.rollback();
                throw e;
            }
        }
    }

    @Override
    public void runInIndependentTransaction(Runnable runnable) {
        DefaultConfigurationTransaction outerTransaction = DefaultConfigurationTransaction.getCurrentTransaction();
        try {
            // Suspends the outer transaction so that runInTransaction sees none and begins its
            // own.
            DefaultConfigurationTransaction.clearCurrentTransaction();
            runInTransaction(runnable);
        } finally {
            // The outer transaction is restored in finally, even if the inner work fails; there is
            // nothing to restore when there was no outer transaction.
            if (outerTransaction != null) {
                outerTransaction.setAsCurrentTransaction();
            }
        }
    }

}
