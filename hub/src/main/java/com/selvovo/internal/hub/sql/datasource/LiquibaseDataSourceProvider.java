/*
 * Chooses which TransactionalDataSource Liquibase work uses: the injected one by default, or a
 * transfer source while one is set. Every read and write of the transfer slot goes through one
 * monitor, so threads see the set, reset and query calls consistently.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.selvovo.hub.sql.datasource.LiquibaseTransactionalDataSource;
import com.selvovo.hub.transaction.TransactionProvider;
import com.selvovo.hub.transaction.TransactionalDataSource;

import java.util.Optional;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.springframework.stereotype.Component;

/**
 * Provides the Liquibase {@link TransactionalDataSource}, or the transfer data source while one is set.
 */
@Component
public class LiquibaseDataSourceProvider {

    private final TransactionalDataSource liquiBaseDataSource;

    /**
     * A private monitor that outside code cannot lock.
     */
    private final Object lock = new Object[0];

    private Optional<TransactionalDataSource> transferDataSource = Optional.empty();

    @Inject
    public LiquibaseDataSourceProvider(@LiquibaseTransactionalDataSource TransactionalDataSource liquiBaseDataSource) {
        this.liquiBaseDataSource = liquiBaseDataSource;
    }

    public TransactionalDataSource getTransactionalDataSource() {
        synchronized (lock) {
            return transferDataSource.orElse(liquiBaseDataSource);
        }
    }

    /**
     * Each call replaces any earlier transfer source and builds its own new TransactionProvider.
     */
    public void setTransferDataSource(DataSource dataSource) {
        synchronized (lock) {
            this.transferDataSource = Optional.of(new TransactionalDataSource(dataSource, new TransactionProvider()));
        }
    }

    /**
     * After reset, getTransactionalDataSource returns the injected source again.
     */
    public void reset() {
        synchronized (lock) {
            this.transferDataSource = Optional.empty();
        }
    }

    public boolean isInTransfer() {
        synchronized (lock) {
            return transferDataSource.isPresent();
        }
    }

}
