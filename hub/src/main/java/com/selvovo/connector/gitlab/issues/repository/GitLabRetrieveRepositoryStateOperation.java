/*
 * Probes the server once and stores what other operations need under the public keys. It records
 * whether the /api/v3 path answers, the version string from /version, three boolean version
 * thresholds and whether the host contains gitlab.com. Each threshold check splits the version on
 * dots into numbers and compares them, element by element, against a fixed triple. The project
 * options and metadata operations read these values later through RepositoryStateProvider.
 */
package com.selvovo.connector.gitlab.issues.repository;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.gitlab.issues.model.GitLabVersion;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class GitLabRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	public static final RepositoryStateKey<Boolean> API_V3_IS_SUPPORTED = RepositoryStateKey
			.createBooleanKey("apiV3IsSupported");
	public static final RepositoryStateKey<String> VERSION = RepositoryStateKey.createStringKey("version");
	public static final RepositoryStateKey<Boolean> IS_VERSION_11_5_OR_LATER = RepositoryStateKey
			.createBooleanKey("isVersion115OrLater");
	public static final RepositoryStateKey<Boolean> IS_VERSION_13_4_OR_LATER = RepositoryStateKey
			.createBooleanKey("isVersion1340OrLater");
	public static final RepositoryStateKey<Boolean> IS_VERSION_13_5_OR_LATER = RepositoryStateKey
			.createBooleanKey("isVersion130OrLater");
	public static final RepositoryStateKey<Boolean> IS_ON_DEMAND = RepositoryStateKey.createBooleanKey("isOnDemand");

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactRepository repository;

	@Override
	protected void retrieveRepositoryState() {
		// The version is fetched once and reused for all three threshold checks.
		String version = getRepositoryVersion();

		storeValue(API_V3_IS_SUPPORTED, apiV3IsSupported());
		storeValue(VERSION, version);
		storeValue(IS_VERSION_11_5_OR_LATER, isVersion115OrLater(version));
		storeValue(IS_VERSION_13_5_OR_LATER, isVersion135OrLater(version));
		storeValue(IS_VERSION_13_4_OR_LATER, isVersion134OrLater(version));
		storeValue(IS_ON_DEMAND, isOnDemand());
	}

	private boolean isOnDemand() {
		// A substring check, so any host name that contains gitlab.com counts as on demand.
		return repository.getNormalizedLocation().getHost().contains("gitlab.com");
	}

	boolean isVersion115OrLater(final String version) {
		List<Long> versionAsList = convertVersionToListForm(version);
		List<Long> version115AsList = ImmutableList.of(11L, 5L, 0L);
		return versionIsLaterOrEqualThan(versionAsList, version115AsList);
	}

	boolean isVersion135OrLater(final String version) {
		List<Long> versionAsList = convertVersionToListForm(version);
		List<Long> version115AsList = ImmutableList.of(13L, 5L, 0L);
		return versionIsLaterOrEqualThan(versionAsList, version115AsList);
	}

	boolean isVersion134OrLater(final String version) {
		List<Long> versionAsList = convertVersionToListForm(version);
		List<Long> version115AsList = ImmutableList.of(13L, 4L, 0L);
		return versionIsLaterOrEqualThan(versionAsList, version115AsList);
	}

	/**
	 * @return false only when {@code version} is earlier than {@code otherVersion} or {@code version} is empty
	 */
	private boolean versionIsLaterOrEqualThan(List<Long> version, List<Long> otherVersion) {
		// A null version, or one with no numeric part, converts to an empty list, so it is treated
		// as older than every threshold.
		if (version.isEmpty()) {
			return false;
		}
		// Compares the parts position by position up to the shorter list, and the first differing
		// part decides. For 13.4.2 against 13.5.0, 13 equals 13, then 4 < 5, so the result is
		// false.
		for (int i = 0; i < Math.min(version.size(), otherVersion.size()); i++) {
			if (version.get(i) > otherVersion.get(i)) {
				return true;
			} else if (version.get(i) < otherVersion.get(i)) {
				return false;
			}
		}
		// Reached when every compared part is equal. For example, "13" against 13.5.0 compares
		// only 13 with 13 and returns true.
		return true;
	}

	private List<Long> convertVersionToListForm(final String version) {
		// Parts that do not parse as integers are dropped instead of failing. So "13.5.0-ee"
		// becomes [13, 5], because "0-ee" fails to parse.
		List<Long> versionAsList = Arrays.stream(Strings.nullToEmpty(version).split(Pattern.quote(".")))
				.map(part -> Longs.tryParse(part)).filter(Objects::nonNull).collect(Collectors.toList());
		return versionAsList;
	}

	private String getRepositoryVersion() {
		return restClient.doGet("/version", GitLabVersion.class).getVersion();
	}

	private boolean apiV3IsSupported() {
		// Sends a HEAD request through a client derived with the /api/v3 base path; only status
		// 200 counts as supported.
		RestResponse<Void> response = restClient.withBasePath("/api/v3").doHead("/version");
		return response.getResponseCode() == 200;
	}

}
