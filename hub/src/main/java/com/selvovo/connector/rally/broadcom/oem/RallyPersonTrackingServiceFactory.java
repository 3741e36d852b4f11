package com.selvovo.connector.rally.broadcom.oem;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.connector.rally.broadcom.oem.internal.RallyPersonTrackingServiceProvider;

/**
 * Factory for Rally person tracking service.
 * 
 */
public class RallyPersonTrackingServiceFactory {

	/**
	 * Obtain the {@link RallyPersonTrackingService} for the given connector and repository.
	 * 
	 * @param rallyConnector
	 *            the Rally connector
	 * 
	 * @param repository
	 *            the Rally repository
	 * @return a service
	 * 
	 * @throws IllegalStateException
	 *             If the specified connector is not a Rally connector
	 */
	public RallyPersonTrackingService getPersonTrackingService(ArtifactConnector rallyConnector,
			ArtifactRepository repository) {
		Preconditions.checkNotNull(rallyConnector, "Rally connector must not be null.");
		Preconditions.checkNotNull(repository, "Artifact repository must not be null.");
		// Guards the cast below; any connector of another kind fails here with
		// IllegalStateException rather than ClassCastException.
		Preconditions.checkState("com.selvovo.connector.rally".equals(rallyConnector.getKind()),
				"Connector must be the Rally connector.");
		return getService((AbstractArtifactConnector) rallyConnector, repository);
	}

	/**
	 * A new provider is passed on each call; the connector decides which service instance comes
	 * back for the repository.
	 */
	private RallyPersonTrackingService getService(AbstractArtifactConnector connector, ArtifactRepository repository) {
		return connector.getContributedService(repository, new RallyPersonTrackingServiceProvider());
	}

}
