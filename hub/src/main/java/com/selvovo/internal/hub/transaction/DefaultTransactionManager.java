/*
 * Registers the concrete TransactionManager bean bound to the externally qualified DataSource,
 * adding no behaviour of its own. The injected constructor picks a logger, and the second
 * constructor accepts any logger.
 */
package com.selvovo.internal.hub.transaction;

import com.selvovo.hub.auth.UserContextService;
import com.selvovo.hub.transaction.ExternalPersistence;
import com.selvovo.hub.transaction.TransactionProvider;

import javax.inject.Inject;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
class DefaultTransactionManager extends TransactionManager {

	@Inject
	DefaultTransactionManager(@ExternalPersistence DataSource dataSource, TransactionProvider transactionProvider,
			UserContextService userContextService) {
		// Using Transaction's logger name keeps the manager's begin traces in the same log
		// category as each transaction's own trace messages.
		this(dataSource, transactionProvider, userContextService, LoggerFactory.getLogger(Transaction.class));
	}

	DefaultTransactionManager(@ExternalPersistence DataSource dataSource, TransactionProvider transactionProvider,
			UserContextService userContextService, Logger logger) {
		super(dataSource, transactionProvider, userContextService, logger);
	}

}
