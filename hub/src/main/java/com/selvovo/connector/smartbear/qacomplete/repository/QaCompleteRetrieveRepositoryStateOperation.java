/*
 * Fetches the server's API version string once and stores four boolean state flags. Each flag says
 * whether the version is at or above a major.minor threshold: 11.4, 11.8, 11.9 or 12.0. Only the
 * first two dot-separated parts are compared, and anything after them is ignored. A null version,
 * a single-part version or an unparsable major part makes every flag false.
 */
package com.selvovo.connector.smartbear.qacomplete.repository;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.primitives.Longs;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteApiInfoResponse;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Retrieve and parse the QAComplete version.
 */
public class QaCompleteRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	public static final RepositoryStateKey<Boolean> AFTER_V11_4_FOR_LINKED_ITEMS =
			RepositoryStateKey.createBooleanKey("after-v11.4");
	public static final RepositoryStateKey<Boolean> AFTER_V11_8_FOR_LINKED_ITEMS =
			RepositoryStateKey.createBooleanKey("after-v11.8");
	public static final RepositoryStateKey<Boolean> AFTER_V11_9 = RepositoryStateKey.createBooleanKey("after-v11.9");
	public static final RepositoryStateKey<Boolean> AFTER_V12 = RepositoryStateKey.createBooleanKey("after-v12.0");

	@Inject
	private RestClient client;

	@Override
	protected void retrieveRepositoryState() {
		// Requests /resources under the /rest-api/service base path and keeps only the API version
		// field of the reply.
		String version = this.client.withBasePath("/rest-api/service")
				.doGet("/resources", QaCompleteApiInfoResponse.class).getApiVersion();
		// 11.4.0 is the first server that has complete linked item support
		storeValue(AFTER_V11_4_FOR_LINKED_ITEMS, this.isSupportedVersion(version, 11l, 4l));
		// 11.8.0 is the first server that has complete linked item change detection support
		storeValue(AFTER_V11_8_FOR_LINKED_ITEMS, this.isSupportedVersion(version, 11l, 8l));
		// 11.9.x and later
		storeValue(AFTER_V11_9, this.isSupportedVersion(version, 11l, 9l));
		// 12.x.x
		storeValue(AFTER_V12, this.isSupportedVersion(version, 12l, 0l));
	}

	@VisibleForTesting
	Boolean isSupportedVersion(@Nullable String version, long targetMajorVersion, long targetMinorVersion) {
		if (version == null) {
			return false;
		}

		// The dot is escaped because split takes a regex, where an unescaped dot matches any
		// character.
		String[] splitVersionString = version.split("\\.");

		// A bare number such as "12" has one part and counts as unsupported, even though its major
		// alone would pass.
		if (splitVersionString.length < 2) {
			return false;
		}

		// tryParse returns null instead of throwing when a part is not a plain number.
		Long majorVersion = Longs.tryParse(splitVersionString[0]);
		Long minorVersion = Longs.tryParse(splitVersionString[1]);

		return isVersionAfterTarget(majorVersion, minorVersion, targetMajorVersion, targetMinorVersion);
	}

	private boolean isVersionAfterTarget(@Nullable Long majorVersionObject, @Nullable Long minorVersionObject,
			long targetMajorVersion, long targetMinorVersion) {
		// Null parts become -1, which is below every non-negative target, so an unparsable major
		// never passes; an unparsable minor can still pass when the major alone is higher.
		long majorVersion = majorVersionObject != null ? majorVersionObject.longValue() : -1;
		long minorVersion = minorVersionObject != null ? minorVersionObject.longValue() : -1;

		// Example: 12.0 against 11.9 passes through the second clause since 12 > 11, while 11.3
		// against 11.4 fails both clauses.
		return (majorVersion == targetMajorVersion && minorVersion >= targetMinorVersion)
				|| majorVersion > targetMajorVersion;
	}
}
