/*
 * Builds the wrapping chain for data sources that need exclusive database access. A given data
 * source is wrapped first with availability tracking and reconnection, then with an
 * exclusive-access check. The three collaborators are shared by every data source it creates.
 */
package com.selvovo.internal.hub.storage.sql;

import com.selvovo.hub.scope.RefreshOnApplicationRestart;
import com.selvovo.hub.sql.datasource.ExclusiveAccessDataSource;
import com.selvovo.hub.sql.datasource.ExclusiveAccessDataSourceFactory;
import com.selvovo.hub.storage.ExclusiveDatabaseAccessService;
import com.selvovo.hub.storage.availability.DatabaseAvailabilityStateService;

import javax.sql.DataSource;

import org.springframework.stereotype.Component;

@Component
@RefreshOnApplicationRestart
public class SqlExclusiveAccessDataSourceFactory implements ExclusiveAccessDataSourceFactory {

	private final ExclusiveDatabaseAccessService exclusiveAccessService;
	private final DatabaseAvailabilityStateService availabilityState;
	private final DataSourceReconnectionService datasourceReconnectionService;

	@Override
	public ExclusiveAccessDataSource create(DataSource dataSource) {
		// The exclusive-access wrapper is outermost, so its check runs before the availability
		// wrapper asks the underlying source. An exception from the check is raised before
		// availability is touched, and it never starts reconnection.
		return withExclusiveAccess(withAvailabilityUpdating(dataSource));
	}

	private ExclusiveAccessDataSource withExclusiveAccess(AvailabilityUpdatingDataSource dataSource) {
		return new SqlExclusiveAccessDataSource(dataSource, exclusiveAccessService);
	}

	private AvailabilityUpdatingDataSource withAvailabilityUpdating(DataSource dataSource) {
		return new AvailabilityUpdatingDataSource(dataSource, availabilityState, datasourceReconnectionService);
	}

	public SqlExclusiveAccessDataSourceFactory(ExclusiveDatabaseAccessService exclusiveAccessService,
			DatabaseAvailabilityStateService availabilityState,
			DataSourceReconnectionService datasourceReconnectionService) {
		this.exclusiveAccessService = exclusiveAccessService;
		this.availabilityState = availabilityState;
		this.datasourceReconnectionService = datasourceReconnectionService;
	}

}
