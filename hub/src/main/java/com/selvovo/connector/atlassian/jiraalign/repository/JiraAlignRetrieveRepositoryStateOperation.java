/*
 * Stores the Jira Align version number in repository state and offers static checks that compare
 * that stored version against a required minimum. The stored string is parsed into numeric
 * components by the repository version class.
 */
package com.selvovo.connector.atlassian.jiraalign.repository;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignServerInfo;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignVersion;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	/**
	 * The key is private, so other code reaches the stored version only through the static helpers
	 * below.
	 */
	private static final RepositoryStateKey<String> JIRA_ALIGN_VERSION = RepositoryStateKey
			.createStringKey("jira.align.version");

	@Inject
	private JiraAlignRepositoryMetadataRetriever metadataRetriever;

	@Override
	protected void retrieveRepositoryState() {
		final JiraAlignServerInfo serverInfo = metadataRetriever.fetchServerInfo();

		// Nothing is stored when server info or its version is missing, which makes later checks
		// treat the version as unknown.
		if (serverInfo != null && serverInfo.getVersion() != null) {
			storeValue(JIRA_ALIGN_VERSION,
					Strings.nullToEmpty(Preconditions.checkNotNull(serverInfo.getVersion()).getNumber()));
		}
	}

	/**
	 * An unknown version counts as new enough. With stored "10.107.2" and minimum [10, 108], the
	 * second components 107 and 108 decide the result, which is false. A stored empty string
	 * parses to no components and passes.
	 */
	public static boolean repositoryVersionIsEqualToOrGreaterThan(final RepositoryState repositoryState,
			List<Long> majorAndMinorVersions) {
		final JiraAlignRepositoryVersion repositoryVersion = getVersion(repositoryState);
		return repositoryVersion == null || repositoryVersion.isGreaterThanOrEqualTo(majorAndMinorVersions);
	}

	@Nullable
	static JiraAlignRepositoryVersion getVersion(final RepositoryState repositoryState) {
		// A new version object is parsed from the stored string on every call.
		return repositoryState.hasStateFor(JIRA_ALIGN_VERSION) ? new JiraAlignRepositoryVersion(
				repositoryState.get(JIRA_ALIGN_VERSION)) : null;
	}




}
