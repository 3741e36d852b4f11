/*
 * Gathers facts about the repository and stores each one under a public RepositoryStateKey for
 * other operations to read. These facts are the API generation, whether the server build date is
 * after a cutoff, and the ids of the SET, FLD, TXT and CMP item types. They also include the
 * repository location and whether attachments are scanned. Server calls include a HEAD and GET on
 * the base path, one paged item-types listing, and up to two login-page scrapes through
 * JamaWebScrapingVersionRetriever.
 */
package com.selvovo.connector.jama.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.jama.model.JamaItemType;
import com.selvovo.connector.jama.model.rest.JamaPaginatedResponse;
import com.selvovo.connector.jama.model.rest.JamaRestBaseResponse;
import com.selvovo.connector.jama.model.rest.JamaRestData;
import com.selvovo.connector.jama.options.JamaMatchesTypeKeyPredicate;
import com.selvovo.connector.jama.rest.JamaRestPageVisitor;
import com.selvovo.connector.jama.schema.JamaRepositorySchema;
import com.selvovo.connector.jama.search.rest.JamaRestPaginationStrategy;

import java.net.URI;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class JamaRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactRepository repository;

	public static final RepositoryStateKey<Boolean> HAS_CONSTRAINED_STRING_FIELDS = RepositoryStateKey
			.createKey("hasConstrainedStringFields", Boolean.class);
	public static final RepositoryStateKey<String> SET_API_ID = RepositoryStateKey.createStringKey("set-api-id");
	public static final RepositoryStateKey<String> FOLDER_API_ID = RepositoryStateKey.createStringKey("folder-api-id");
	public static final RepositoryStateKey<String> TEXT_API_ID = RepositoryStateKey.createStringKey("text-api-id");
	public static final RepositoryStateKey<String> COMPONENT_API_ID = RepositoryStateKey
			.createStringKey("component-api-id");
	public static final RepositoryStateKey<String> REPOSITORY_LOCATION = RepositoryStateKey
			.createStringKey("repository-location");
	public static final RepositoryStateKey<Boolean> SCANS_ATTACHMENTS = RepositoryStateKey
			.createBooleanKey("scans-attachments");
	public static final RepositoryStateKey<JamaRepositoryVersion> API_VERSION = RepositoryStateKey
			.createKey("api-version", JamaRepositoryVersion.class);
	/**
	 * Milliseconds since the epoch, passed to Date. A base-response build date strictly after this
	 * instant makes hasStringLengthConstraint return true.
	 */
	private static final Long AUG_19_2016 = 1471564800000L;
	private static final Date JAMA_PROVIDED_CONSTRAINED_STRING_FIELD_TIME = new Date(AUG_19_2016);

	/**
	 * The host is lowercased with an English locale before the suffix test, so mixed-case hosts
	 * still match. Any other host returns false.
	 */
	public static boolean isJamaCloudServer(ArtifactRepository repository) {
		return repository.getNormalizedLocation().getHost().toLowerCase(Locale.ENGLISH).endsWith("jamacloud.com");
	}

	@Override
	protected void retrieveRepositoryState() {
		storeValue(API_VERSION, retrieveRepositoryVersion());
		storeValue(HAS_CONSTRAINED_STRING_FIELDS, hasStringLengthConstraint());
		addTypeIds();
		storeValue(REPOSITORY_LOCATION, getRepositoryLocation());
		storeValue(SCANS_ATTACHMENTS, attachmentsAreScannedInThisVersion());
	}

	private String getRepositoryLocation() {
		URI repositoryLocation = repository.getAttribute(JamaRepositorySchema.LOCATION);
		if (repositoryLocation != null) {
			return repositoryLocation.toASCIIString();
		}
		// A missing location attribute is stored as an empty string, not null.
		return "";
	}

	private boolean hasStringLengthConstraint() {
		RestResponse<Void> response = restClient.doHead("");
		// A status other than 200, a missing data object or a missing build date all yield false,
		// so an unreachable server reads as having no constraint.
		if (response.getResponseCode() == 200) {
			JamaRestBaseResponse baseRestResponse = restClient.doGet("", JamaRestBaseResponse.class);
			JamaRestData dataObject = baseRestResponse.getDataObject();
			if (dataObject != null && dataObject.getBuildDate() != null) {
				return JAMA_PROVIDED_CONSTRAINED_STRING_FIELD_TIME.before(dataObject.getBuildDate());
			}
		}
		return false;
	}

	private void addTypeIds() {
		List<JamaItemType> types = getRestTypes();
		// One listing feeds all four lookups, so item types are fetched once per state retrieval.
		storeValue(SET_API_ID, JamaItemType.findTypeId(types, new JamaMatchesTypeKeyPredicate("SET")));
		storeValue(FOLDER_API_ID, JamaItemType.findTypeId(types, new JamaMatchesTypeKeyPredicate("FLD")));
		storeValue(TEXT_API_ID, JamaItemType.findTypeId(types, new JamaMatchesTypeKeyPredicate("TXT")));
		storeValue(COMPONENT_API_ID, JamaItemType.findTypeId(types, new JamaMatchesTypeKeyPredicate("CMP")));
	}

	private List<JamaItemType> getRestTypes() {
		// Unlike the options operation, this path has no project segment.
		String url = "{#base}/itemtypes?";
		JamaRestPageVisitor<JamaPaginatedResponse.JamaRestListTypesResponse, JamaItemType> visitor = new JamaRestPageVisitor<>();
		JamaRestPaginationStrategy<JamaPaginatedResponse.JamaRestListTypesResponse> paginationStrategy = new JamaRestPaginationStrategy<>(
				url);
		restClient.doGetPaged(paginationStrategy.getFirstPagePath(),
				JamaPaginatedResponse.JamaRestListTypesResponse.class, paginationStrategy, visitor);
		return visitor.getResults();
	}

	private JamaRepositoryVersion retrieveRepositoryVersion() {
		return new JamaRepositoryVersionRetriever(repository, restClient).retrieveVersion();
	}

	private Optional<String> retrieveWebScrapedVersion() {
		return new JamaWebScrapingVersionRetriever(restClient, repository).scrapeVersion();
	}

	private boolean attachmentsAreScannedInThisVersion() {
		/*
		 * Return true if the version is at or above 8.56.1
		 */
		if (isJamaCloudServer(repository)) {
			return true;
		}

		// A failed scrape, text with no version-like run, or a run that JamaVersion rejects all
		// leave the answer false.
		Optional<String> versionString = retrieveWebScrapedVersion();
		if (!versionString.isPresent()) {
			return false;
		}

		// Takes the first run of three digit groups separated by single characters, and
		// JamaVersion then requires the separators to be dots. Example: 8.62.0 becomes (8, 62, 0),
		// which beats (8, 56, 1) at the minor part, so the result is true.
		Pattern versionPattern = Pattern.compile("(\\d+.\\d+.\\d+)");
		Matcher matcher = versionPattern.matcher(versionString.get());
		if (matcher.find()) {
			String versionValue = matcher.group(1);
			Optional<JamaVersion> jamaVersion = JamaVersion.parseFromString(versionValue);
			if (jamaVersion.isPresent()) {
				return jamaVersion.get().isGreaterThanOrEqualTo(new JamaVersion(8, 56, 1));
			}
		}

		return false;
	}
}
