package com.selvovo.connector.whitehat.sentinel;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.whitehat.sentinel.repository.authentication.apikey.SentinelApiKeyAuthenticationSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactHandleSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelArtifactSchemaScope;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelAssetFields;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelDastAssetArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelDastVulnerabilityArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelFieldBuilders;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelFields;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelSastVulnerabilityArtifactSchema;
import com.selvovo.connector.whitehat.sentinel.search.SentinelDefineCollectionSearch;
import com.selvovo.connector.whitehat.sentinel.search.SentinelListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.sentinel.SentinelServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Sentinel connector's job run through the SDK against the stand-in of Sentinel's REST API. The connector
 * creates nothing: it reads the sites, applications and vulnerabilities that Sentinel's scans find (the stand-in's
 * seed), asks for retests, sets a DAST vulnerability's status by transitions and tags assets.
 */
class SentinelConnectorTest {

	private static final String KIND = "com.selvovo.connector.whitehat.sentinel";
	private static final String USER = "dana";
	private static final String SECRET = "5c1f0e2a-77d4-4b8e-9a0f-3e6c2b1d9f40";

	@Test
	void vulnerabilityAndSiteJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new SentinelServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			assertThat(service.listOptions(scope, SentinelArtifactSchemaScope.TYPE).toList())
					.extracting(ValueWithLabel::getLabel)
					.containsExactlyInAnyOrder("DAST Vulnerability", "SAST Vulnerability", "DAST Asset", "SAST Asset");
			// The schema depends on the type set in the scope, so the type is set before
			// getArtifactSchema is called.
			scope.setAttribute(SentinelArtifactSchemaScope.TYPE, SentinelFieldBuilders.DAST_VULNERABILITY);
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Vulnerability Class", "Rating",
					"Site", "Solution", "Retest Pending");

			// the vulnerabilities come oldest change first; one is read with the texts written for its site
			List<PartialArtifact> found = search(service, SentinelFieldBuilders.DAST_VULNERABILITY);
			assertThat(found).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Cross Site Scripting", "SQL Injection", "Insufficient Transport Layer Protection");
			// This handle is reused after the update, so it must still point to the same
			// vulnerability once that vulnerability has moved to the end of the search.
			ArtifactHandle handle = found.get(0).toHandle();
			Artifact xss = service.retrieveArtifact(handle);
			assertThat(xss.getAttribute(SentinelDastVulnerabilityArtifactSchema.SUMMARY))
					.isEqualTo("Cross Site Scripting");
			assertThat(xss.getAttribute(SentinelDastVulnerabilityArtifactSchema.RATING).getLabel())
					.isEqualTo("Critical");
			assertThat(xss.getAttribute(SentinelFields.DESCRIPTION).getContent())
					.startsWith("<p>Seen on the search page only.</p>Cross site scripting");
			assertThat(xss.getAttribute(SentinelDastVulnerabilityArtifactSchema.SITE).getSummary())
					.isEqualTo("Storefront");
			assertThat(xss.getAttribute(SentinelDastVulnerabilityArtifactSchema.PROJECT).getLabel())
					.isEqualTo("Storefront");
			assertThat(xss.getAttribute(SentinelDastVulnerabilityArtifactSchema.RETEST_PENDING)).isFalse();
			assertThat(xss.getAttribute(SentinelFields.LOCATION).toString()).endsWith("/vuln/"
					+ xss.getAttribute(SentinelFields.ID));

			// a retest is asked for: the vulnerability is the latest change, with the revision it is read with
			ArtifactWorkingCopy update = xss.createWorkingCopy();
			update.setAttribute(SentinelDastVulnerabilityArtifactSchema.RETEST_PENDING, true);
			service.updateArtifact(update.toDelta());
			Artifact retest = service.retrieveArtifact(handle);
			assertThat(retest.getAttribute(SentinelDastVulnerabilityArtifactSchema.RETEST_PENDING)).isTrue();
			assertThat(retest.getAttribute(SentinelFields.REVISION))
					.isNotEqualTo(xss.getAttribute(SentinelFields.REVISION));
			List<PartialArtifact> changed = search(service, SentinelFieldBuilders.DAST_VULNERABILITY);
			// Results are ordered by last change, so the updated vulnerability is now last, even
			// though it was first before the retest.
			assertThat(changed.get(changed.size() - 1).toHandle()).isEqualTo(handle);
			assertThat(changed.get(changed.size() - 1).getRevision())
					.isEqualTo(retest.getAttribute(SentinelFields.REVISION));

			// its risk is accepted, then it can only be reopened
			assertThat(service.listTransitions(retest)).extracting(Transition::getLabel)
					.containsExactly("Accept Risk", "Mark Invalid");
			// Index 0 is "Accept Risk", as the order asserted just above shows.
			service.performTransition(handle, service.listTransitions(retest).get(0).copy().toDelta());
			Artifact accepted = service.retrieveArtifact(handle);
			assertThat(accepted.getAttribute(SentinelDastVulnerabilityArtifactSchema.STATUS)).isEqualTo("accepted");
			assertThat(service.listTransitions(accepted)).extracting(Transition::getLabel).containsExactly("Reopen");

			// the site it was found on: one critical vulnerability fewer is open; it is tagged
			List<ContainerLink> sites = service.listContainers(accepted, SentinelDastVulnerabilityArtifactSchema.SITE);
			// The site the vulnerability was found on comes first. The test takes it from index 0.
			assertThat(sites).extracting(ContainerLink::getSummary).containsExactly("Storefront", "Partner portal");
			ArtifactHandle storefront = sites.get(0).getTarget();
			Artifact site = service.retrieveArtifact(storefront);
			assertThat(site.getAttribute(SentinelDastAssetArtifactSchema.SITE_NAME)).isEqualTo("Storefront");
			// This count is read after the risk was accepted, so it reflects that acceptance.
			assertThat(site.getAttribute(SentinelDastAssetArtifactSchema.OPEN_VULNERABILITIES)).isEqualTo("urgent: 1");
			assertThat(site.getAttribute(SentinelAssetFields.SCAN_STATUS)).isEqualTo("completed");
			assertThat(site.getAttribute(SentinelAssetFields.TAGS)).extracting(ValueWithLabel::getId)
					.containsExactly("pci");
			ArtifactWorkingCopy tagging = site.createWorkingCopy();
			// The new tag list repeats "pci" next to "retail". The read-back expects both, in the
			// order given.
			tagging.setAttribute(SentinelAssetFields.TAGS, List.of(ValueWithLabel.create("pci"),
					ValueWithLabel.create("retail")));
			service.updateArtifact(tagging.toDelta());
			assertThat(service.retrieveArtifact(storefront).getAttribute(SentinelAssetFields.TAGS))
					.extracting(ValueWithLabel::getId).containsExactly("pci", "retail");
			assertThat(search(service, SentinelFieldBuilders.DAST_ASSET)).extracting(PartialArtifact::toHandle)
					.contains(storefront);

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Code: 401, Message: Invalid API key");
		}
	}


	@Test
	void sastVulnerabilitiesReadOnlyChangesAndMissingItemsFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new SentinelServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);

			// SAST vulnerabilities can only be read, DAST ones updated; a SAST one is found in an application
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(SentinelArtifactSchemaScope.TYPE, SentinelFieldBuilders.SAST_VULNERABILITY);
			// Capabilities depend on the type in the scope, so the same scope is checked once per
			// type.
			assertThat(service.getArtifactServiceCapabilities(scope).supportsUpdateArtifact()).isFalse();
			scope.setAttribute(SentinelArtifactSchemaScope.TYPE, SentinelFieldBuilders.DAST_VULNERABILITY);
			assertThat(service.getArtifactServiceCapabilities(scope).supportsUpdateArtifact()).isTrue();
			Artifact password = service.retrieveArtifact(
					search(service, SentinelFieldBuilders.SAST_VULNERABILITY).get(0).toHandle());
			assertThat(password.getAttribute(SentinelSastVulnerabilityArtifactSchema.SUMMARY))
					.isEqualTo("Hard-coded Password");
			assertThat(password.getAttribute(SentinelSastVulnerabilityArtifactSchema.SEVERITY)).isEqualTo("high");
			assertThat(password.getAttribute(SentinelSastVulnerabilityArtifactSchema.APPLICATION).getSummary())
					.isEqualTo("Billing service");
			assertThat(password.getAttribute(SentinelFields.DESCRIPTION).getContent())
					.startsWith("A password is written");
			assertThat(service.listContainers(password, SentinelSastVulnerabilityArtifactSchema.APPLICATION))
					.extracting(ContainerLink::getSummary).containsExactly("Billing service", "Mobile API");

			// a change of read-only fields alone sends nothing: the vulnerability stays as it was
			ArtifactHandle handle = search(service, SentinelFieldBuilders.DAST_VULNERABILITY).get(0).toHandle();
			Artifact xss = service.retrieveArtifact(handle);
			ArtifactWorkingCopy readOnly = xss.createWorkingCopy();
			// Status changes only through transitions, so setting it directly is a change of a
			// read-only field.
			readOnly.setAttribute(SentinelDastVulnerabilityArtifactSchema.STATUS, "invalid");
			service.updateArtifact(readOnly.toDelta());
			Artifact unchanged = service.retrieveArtifact(handle);
			assertThat(unchanged.getAttribute(SentinelDastVulnerabilityArtifactSchema.STATUS)).isEqualTo("open");
			// An unchanged revision shows that the vulnerability was not updated.
			assertThat(unchanged.getAttribute(SentinelFields.REVISION))
					.isEqualTo(xss.getAttribute(SentinelFields.REVISION));

			// an id Sentinel doesn't know is not found
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(SentinelArtifactHandleSchema.TYPE, SentinelFieldBuilders.DAST_VULNERABILITY)
					.setAttribute(SentinelArtifactHandleSchema.ID, 999_999L).create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("Code: 404");
		}
	}

	/**
	 * Collects every result in the order the search yields it. accept returns what ArrayList.add
	 * returns, which is always true, so the visit never stops early.
	 */
	private static List<PartialArtifact> search(ArtifactService service, ValueWithLabel type) {
		// The type must be set on the collection search before it runs, because one search serves
		// every artifact type.
		SearchDefinition search = service.getSearchDefinition(SentinelListSearchTypesOperation.COLLECTION_SEARCH);
		search.setAttribute(SentinelDefineCollectionSearch.TYPE, type);
		List<PartialArtifact> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result);
			}
		});
		return found;
	}

	/**
	 * The authenticator needs a repository to make its settings builder, so a bare repository
	 * without settings is built first.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String key) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(SentinelApiKeyAuthenticationSchema.API_KEY, key);
		// The authenticated repository is built from a copy of the bare one with the API key
		// settings attached.
		return bare.copy().authenticationSettings(settings.create()).create();
	}
}
