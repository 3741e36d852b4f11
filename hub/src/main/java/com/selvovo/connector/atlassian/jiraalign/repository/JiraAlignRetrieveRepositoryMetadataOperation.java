/*
 * Builds repository metadata, a version string and a time zone name, from the server info returned
 * by the injected retriever. When the server info cannot be fetched, for example for lack of
 * permission, it returns an empty metadata object instead of failing, and missing parts inside the
 * server info become placeholders or empty strings.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryMetadataOperation;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RepositoryMetadataBuilder;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignServerInfo;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignTimezone;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignVersion;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignRetrieveRepositoryMetadataOperation extends RetrieveRepositoryMetadataOperation {

	@Inject
	private JiraAlignRepositoryMetadataRetriever metadataRetriever;

	protected RepositoryMetadata retrieveMetadata(ArtifactRepository repository) {
		final JiraAlignServerInfo serverInfo = metadataRetriever.fetchServerInfo();

		// A null here means the fetch failed, so this branch is skipped and empty metadata is
		// built.
		if (serverInfo != null) {
			return buildMetadata(serverInfo);
		}

		// return an empty metadata object if the server info could not be retrieved
		return newBuilder().create();
	}

	private RepositoryMetadata buildMetadata(final JiraAlignServerInfo serverInfo) {
		final RepositoryMetadataBuilder builder = newBuilder();
		// Both values are always set, possibly as empty strings, whenever server info exists.
		builder.setVersion(getVersionAndBuildNumber(serverInfo));
		builder.setTimezone(getTimezoneDetails(serverInfo));

		return builder.create();
	}

	private String getVersionAndBuildNumber(final @Nullable JiraAlignServerInfo serverInfo) {
		// If the version object is absent the whole string is empty, not a placeholder.
		if (serverInfo != null && serverInfo.getVersion() != null) {
			final JiraAlignVersion version = Preconditions.checkNotNull(serverInfo.getVersion());
			// Missing number or build parts become "?", so number 10.107 with no build gives
			// "10.107 Build ?".
			final String versionNumber = MoreObjects.firstNonNull(version.getNumber(), "?");
			final String buildNumber = MoreObjects.firstNonNull(version.getBuildNumber(), "?");
			return MessageFormat.format("{0} Build {1}", versionNumber, buildNumber);
		}
		return "";
	}

	private String getTimezoneDetails(final JiraAlignServerInfo serverInfo) {
		if (serverInfo.getTimezone() != null) {
			final JiraAlignTimezone timezone = Preconditions.checkNotNull(serverInfo.getTimezone());
			// A time zone object without a standard name also yields an empty string.
			return Strings.nullToEmpty(timezone.getStandardName());
		}
		return "";
	}
}
