/*
 * Initializes a transfer target database by pointing the shared Liquibase data source provider at
 * it for the duration of the call. It then runs the initializer bean qualified as
 * transferOnlySqlDatabaseInitializer. The provider must be set before that initializer runs, and
 * it is reset afterwards.
 */
package com.selvovo.internal.services.sql.transfer;

import com.selvovo.hub.sql.configuration.transfer.TransferDatabaseInitializer;
import com.selvovo.hub.sql.liquibase.SqlDatabaseInitializer;
import com.selvovo.internal.hub.sql.datasource.LiquibaseDataSourceProvider;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.BeanFactoryAnnotationUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class DefaultTransferDatabaseInitializer implements TransferDatabaseInitializer {

	DefaultTransferDatabaseInitializer(ApplicationContext context,
			LiquibaseDataSourceProvider liquibaseDataSourceProvider) {
		this.context = context;
		this.liquibaseDataSourceProvider = liquibaseDataSourceProvider;
	}

	@Override
	public void initialize(DataSource targetDataSource) {
		// Point the Liquibase data source provider at the target while it is initialized.
		try {
			liquibaseDataSourceProvider.setTransferDataSource(targetDataSource);
			// The initializer is looked up from the context on each call instead of being
			// injected. If no bean has this qualifier, Spring throws before initialize runs, and
			// the finally block still resets the provider.
			SqlDatabaseInitializer initializer = BeanFactoryAnnotationUtils.qualifiedBeanOfType(context,
					SqlDatabaseInitializer.class, "transferOnlySqlDatabaseInitializer");
			initializer.initialize(targetDataSource);
		} finally {
			// Always reset the provider afterwards.
			liquibaseDataSourceProvider.reset();
		}
	}

	private final ApplicationContext context;
	private final LiquibaseDataSourceProvider liquibaseDataSourceProvider;

}
