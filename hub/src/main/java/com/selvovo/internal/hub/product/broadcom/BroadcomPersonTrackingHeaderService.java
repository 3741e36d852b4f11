/*
 * Sends hashed person ids to a tracking service obtained for the target repository, in batches.
 * Each id is hashed with SHA-256, and the hashes are comma-joined in groups of at most
 * MAX_HEADERS_PER_REQUEST. Each group becomes one user-id header, sent together with a
 * source-repository header, a version header and the fixed vendor header. The source label is the
 * connector's label when a connector is known, and "Gateway" otherwise.
 */
package com.selvovo.internal.hub.product.broadcom;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.hash.Hashing;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.rally.broadcom.oem.RallyPersonTrackingHeader;
import com.selvovo.connector.rally.broadcom.oem.RallyPersonTrackingService;
import com.selvovo.hub.version.HubVersion;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class BroadcomPersonTrackingHeaderService {
	/**
	 * Caps how many hashed ids go into one header value, not how many headers are sent. For
	 * example, 170 people split into batches of 80, 80 and 10, which means three requests.
	 */
	private static final int MAX_HEADERS_PER_REQUEST = 80;
	private static final String USER_ID_HEADER_NAME = "x-rallyintegrationConnUsers";
	private static final String SOURCE_REPOSITORY_HEADER_NAME = "x-rallyintegrationname";
	private static final String VERSION_HEADER_NAME = "x-rallyintegrationversion";
	private static final RallyPersonTrackingHeader TASKTOP_HEADER = new RallyPersonTrackingHeader(
			"x-rallyintegrationvendor", "Tasktop");

	private final RallyPersonTrackingServiceProvider rallyPersonTrackingServiceProvider;

	public BroadcomPersonTrackingHeaderService(
			RallyPersonTrackingServiceProvider rallyPersonTrackingServiceProvider) {
		this.rallyPersonTrackingServiceProvider = rallyPersonTrackingServiceProvider;
	}

	/**
	 * Package-private, and called by the observer in this package. Each batch becomes one
	 * sendRequest carrying four headers. An empty set of handles makes no request at all.
	 */
	void sendPersonTrackingHeaders(ArtifactRepositoryHandle targetRepositoryHandle, Optional<ArtifactConnector> sourceConnector,
			HubVersion hubVersion, Set<PersonHandle> sourcePersonHandles) {
		RallyPersonTrackingHeader sourceRepositoryHeader = computeSourceRepositoryHeader(sourceConnector);
		RallyPersonTrackingHeader versionHeader = new RallyPersonTrackingHeader(VERSION_HEADER_NAME,
				hubVersion.getVersion());

		// one request per batch of person ids
		for (RallyPersonTrackingHeader personIdHeader : computePersonIdHeaders(sourcePersonHandles)) {
			List<RallyPersonTrackingHeader> headers = ImmutableList.of(personIdHeader, sourceRepositoryHeader,
					versionHeader, TASKTOP_HEADER);

			// The service is fetched again for every batch, so each request repeats the provider's
			// connector and repository lookups.
			RallyPersonTrackingService service = rallyPersonTrackingServiceProvider.get(targetRepositoryHandle);
			service.sendRequest(headers);
		}
	}

	private RallyPersonTrackingHeader computeSourceRepositoryHeader(Optional<ArtifactConnector> sourceConnector) {
		// An empty Optional, as produced for a source that is not a PartialArtifact, labels the
		// source as Gateway.
		String headerValue = sourceConnector.map(ArtifactConnector::getLabel).orElse("Gateway");
		return new RallyPersonTrackingHeader(SOURCE_REPOSITORY_HEADER_NAME, headerValue);
	}

	private List<RallyPersonTrackingHeader> computePersonIdHeaders(Set<PersonHandle> sourcePersonHandles) {
		// Hashes each id, collects the hashes into a list, and partitions that list into
		// consecutive sublists of at most 80. Each sublist is then comma-joined into one header.
		// Batch membership follows the set's iteration order.
		return sourcePersonHandles.stream().map(this::getObsfucatedPersonId).collect(Collectors.collectingAndThen(
				Collectors.toList(), l -> Lists.partition(l, MAX_HEADERS_PER_REQUEST)))
				.stream()
				.map(ids -> new RallyPersonTrackingHeader(USER_ID_HEADER_NAME,
						ids.stream().collect(Collectors.joining(","))))
				.collect(Collectors.toList());
	}

	// SHA-256 of the person id, so the raw id is never sent
	private String getObsfucatedPersonId(PersonHandle handle) {
		// The PERSON_ID attribute is turned into a string and hashed as UTF-8. The hash's toString
		// gives 64 lowercase hex characters, so a full batch of 80 ids yields 80 × 64 characters
		// plus 79 commas, 5199 characters in all.
		String handleId = handle.getAttributeChecked(StandardFields.PERSON_ID).toString();
		return Hashing.sha256().newHasher().putString(handleId, StandardCharsets.UTF_8).hash().toString();
	}
}
