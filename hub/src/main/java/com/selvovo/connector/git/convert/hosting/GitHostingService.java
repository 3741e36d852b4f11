package com.selvovo.connector.git.convert.hosting;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.git.GitRepositorySchema;

import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jgit.revwalk.RevCommit;

/**
 * The web hosting services a repository can be on, each knowing how to build the browser URI of a
 * commit from the hosting base URL and the repository's path.
 */
public enum GitHostingService implements ValueWithLabels.ToValueWithLabel {

	GITHUB("github", "GitHub", "https://github.com", "{0}/{1}/commit/{2}"),

	GITLAB("gitlab", "GitLab", "https://gitlab.com", "{0}/{1}/-/commit/{2}"),

	BITBUCKET("bitbucket", "Bitbucket", "https://bitbucket.org", "{0}/{1}/commits/{2}"),

	/**
	 * The base URL is the whole commit URI, with a (commit) placeholder for the commit hash.
	 */
	CUSTOM("custom", "Custom URL", null, null);

	private static final String COMMIT_PLACEHOLDER = "(commit)";

	private final String id;

	private final String label;

	private final @Nullable String defaultBaseUrl;

	/**
	 * Pattern of the commit URI: {0} base URL, {1} repository path, {2} commit hash.
	 */
	private final @Nullable String commitUriPattern;

	GitHostingService(String id, String label, @Nullable String defaultBaseUrl, @Nullable String commitUriPattern) {
		this.id = id;
		this.label = label;
		this.defaultBaseUrl = defaultBaseUrl;
		this.commitUriPattern = commitUriPattern;
	}

	/**
	 * The id match is case-sensitive. An unknown id throws IllegalArgumentException.
	 */
	public static GitHostingService getById(String id) {
		for (GitHostingService service : values()) {
			if (service.id.equals(id)) {
				return service;
			}
		}
		throw new IllegalArgumentException(MessageFormat.format("Unknown Git hosting service: {0}", id));
	}

	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(id, label);
	}

	public URI toCommitUri(ArtifactRepository repository, RevCommit commit) {
		String baseUrl = getBaseUrl(repository);
		if (commitUriPattern == null) {
			return URI.create(baseUrl.replace(COMMIT_PLACEHOLDER, commit.name()));
		}
		return URI.create(MessageFormat.format(commitUriPattern, trimTrailingSlash(baseUrl),
				getRepositoryPath(repository), commit.name()));
	}

	public void validate(ArtifactRepository repository, ValidationStatus validationStatus) {
		// Only CUSTOM is checked. The other services fall back to their default URL when none is
		// set.
		URI baseUrl = repository.getAttribute(GitRepositorySchema.HOSTING_SERVICE_BASE_URL);
		if (this == CUSTOM) {
			if (baseUrl == null) {
				validationStatus.addError("A Git Hosting Web URL is required when \"Custom URL\" is selected.",
						GitRepositorySchema.HOSTING_SERVICE_BASE_URL);
			} else if (!baseUrl.toString().contains(COMMIT_PLACEHOLDER)) {
				validationStatus.addError(
						MessageFormat.format("The Git Hosting Web URL must contain the {0} placeholder.", COMMIT_PLACEHOLDER),
						GitRepositorySchema.HOSTING_SERVICE_BASE_URL);
			}
		}
	}

	private String getBaseUrl(ArtifactRepository repository) {
		URI baseUrl = repository.getAttribute(GitRepositorySchema.HOSTING_SERVICE_BASE_URL);
		if (baseUrl != null) {
			return baseUrl.toString();
		}
		if (defaultBaseUrl == null) {
			// Reached only for CUSTOM without a URL, which validate reports as an error.
			throw new IllegalStateException(MessageFormat.format("No Git Hosting Web URL set for {0}", label));
		}
		return defaultBaseUrl;
	}

	/**
	 * The location's path without leading slash and ".git" suffix, such as "example-org/repository".
	 */
	private static String getRepositoryPath(ArtifactRepository repository) {
		String path = repository.getNormalizedLocation().getPath();
		// URI.getPath is null for an opaque URI, which then yields an empty path.
		if (path == null) {
			path = "";
		}
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		// Trailing slashes go before the suffix check, so "/example-org/repository.git/" gives
		// "example-org/repository".
		path = trimTrailingSlash(path);
		if (path.endsWith(".git")) {
			path = path.substring(0, path.length() - ".git".length());
		}
		return path;
	}

	/**
	 * Removes every trailing slash: "a//" gives "a" and "/" gives "".
	 */
	private static String trimTrailingSlash(String value) {
		String trimmed = value;
		while (trimmed.endsWith("/")) {
			trimmed = trimmed.substring(0, trimmed.length() - 1);
		}
		return trimmed;
	}
}
