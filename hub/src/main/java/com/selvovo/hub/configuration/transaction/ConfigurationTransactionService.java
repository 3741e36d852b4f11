/*
 * Contract for starting a configuration transaction, finding the current one, and running code in
 * a shared or independent transaction.
 */
package com.selvovo.hub.configuration.transaction;

import java.util.Optional;

public interface ConfigurationTransactionService {
	ConfigurationTransaction beginTransaction();

	Optional<ConfigurationTransaction> getCurrentTransaction();

	void runInTransaction(Runnable runnable);

	void runInIndependentTransaction(Runnable runnable);
}
