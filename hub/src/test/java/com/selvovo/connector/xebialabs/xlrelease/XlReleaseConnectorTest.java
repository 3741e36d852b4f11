package com.selvovo.connector.xebialabs.xlrelease;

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
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.search.LogicalExpressionBuilder;
import com.selvovo.artifacts.types.ArtifactWorkflowStep;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListReleaseTemplatesOperation;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListStatusOptionOperation;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactHandleSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchema;
import com.selvovo.connector.xebialabs.xlrelease.schema.XlReleaseArtifactSchemaScope;
import com.selvovo.connector.xebialabs.xlrelease.search.XlReleaseDefineCollectionSearch;
import com.selvovo.connector.xebialabs.xlrelease.search.XlReleaseDefineFormattedIdSearch;
import com.selvovo.connector.xebialabs.xlrelease.search.XlReleaseDefineQueryLanguageSearch;
import com.selvovo.connector.xebialabs.xlrelease.search.XlReleaseListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.xlrelease.XlreleaseServer;

import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The XL Release connector's job run through the SDK against the stand-in of the release tool's REST API.
 */
class XlReleaseConnectorTest {

	private static final String KIND = "com.selvovo.connector.xebialabs.xlrelease";
	private static final String USER = "admin";
	private static final String SECRET = "release-secret-42";

	@Test
	void releaseJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new XlreleaseServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION))
					.isEqualTo(XlreleaseServer.VERSION);
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			List<ValueWithLabel> templates = service.listOptions(scope, XlReleaseArtifactSchemaScope.TYPE).toList();
			assertThat(templates).extracting(ValueWithLabel::getLabel).containsExactly("Release - No Template",
					"Release - Database migration", "Release - Website deployment");
			// Index 2 is the website template only because the assertion above pins the order of
			// the three labels.
			ValueWithLabel website = templates.get(2);
			scope.setAttribute(XlReleaseArtifactSchemaScope.TYPE, website);
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Name", "Start date", "Due date",
					"Version", "Environment", "Build number", "Run smoke tests", "Go-live", "Components");
			Field<String> version = field(schema, "version");
			Field<ValueWithLabel> environment = field(schema, "environment");
			Field<Long> buildNumber = field(schema, "buildNumber");
			Field<Boolean> smokeTests = field(schema, "smokeTests");
			Field<Date> goLive = field(schema, "goLive");
			Field<List<ValueWithLabel>> components = field(schema, "components");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			List<ValueWithLabel> environments = service.listOptions(copy.toArtifact(), environment).toList();
			assertThat(environments).extracting(ValueWithLabel::getId).containsExactly("development", "production",
					"staging");
			assertThat(service.listOptions(copy.toArtifact(), components).toList()).extracting(ValueWithLabel::getId)
					.containsExactly("api", "web");
			Date monday = Date.from(Instant.parse("2030-05-13T08:00:00Z"));
			copy.setAttribute(XlReleaseArtifactSchema.RELEASE_TITLE, "Website 2.4");
			copy.setAttribute(XlReleaseArtifactSchema.START_DATE, monday);
			copy.setAttribute(version, "2.4.0");
			// Index 1 is "production" because of the order pinned just above.
			copy.setAttribute(environment, environments.get(1));
			copy.setAttribute(buildNumber, 118L);
			// "cdn" is not among the listed component options, yet the created release returns it.
			// The listed options do not limit what is kept.
			copy.setAttribute(components, List.of(ValueWithLabel.create("web"), ValueWithLabel.create("cdn")));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			String id = handle.getAttribute(XlReleaseArtifactHandleSchema.ID);
			// The formatted id is the handle's id itself, so the formatted id search below can use
			// it directly.
			assertThat(id).matches("Applications/Folder\\d+/Release\\d+");
			assertThat(created.getAttribute(XlReleaseArtifactSchema.FORMATTED_ID)).isEqualTo(id);
			// The location is the server URL, then "/#/releases/", then the id without
			// "Applications/" and with each slash turned into a dash. So
			// "Applications/Folder1/Release3" gives "/#/releases/Folder1-Release3".
			assertThat(created.getAttribute(XlReleaseArtifactSchema.LOCATION))
					.isEqualTo(URI.create(run.url() + "/#/releases/" + id.substring("Applications/".length())
							.replace('/', '-')));
			assertThat(created.getAttribute(XlReleaseArtifactSchema.TYPE).getId()).isEqualTo(website.getId());
			assertThat(created.getAttribute(XlReleaseArtifactSchema.RELEASE_TITLE)).isEqualTo("Website 2.4");
			assertThat(created.getAttribute(XlReleaseArtifactSchema.START_DATE)).isEqualTo(monday);
			// The due date is never set on the copy. It comes back exactly two days after the
			// start: 13 May 08:00 plus 48 hours is 15 May 08:00. This is why the start is a fixed
			// instant and not the current time.
			assertThat(created.getAttribute(XlReleaseArtifactSchema.DUE_DATE))
					.isEqualTo(Date.from(Instant.parse("2030-05-15T08:00:00Z")));
			assertThat(created.getAttribute(XlReleaseArtifactSchema.STATUS).getId()).isEqualTo("PLANNED");
			// Tags, smoke tests and go-live are never set on the copy. "web", true and null are
			// what the new release starts with.
			assertThat(created.getAttribute(XlReleaseArtifactSchema.TAGS)).extracting(ValueWithLabel::getId)
					.containsExactly("web");
			assertThat(created.getAttribute(version)).isEqualTo("2.4.0");
			assertThat(created.getAttribute(environment).getId()).isEqualTo("production");
			assertThat(created.getAttribute(buildNumber)).isEqualTo(118L);
			assertThat(created.getAttribute(smokeTests)).isTrue();
			assertThat(created.getAttribute(goLive)).isNull();
			assertThat(created.getAttribute(components)).extracting(ValueWithLabel::getId).containsExactly("web",
					"cdn");

			ArtifactWorkingCopy update = created.createWorkingCopy();
			Date friday = Date.from(Instant.parse("2030-05-17T16:00:00Z"));
			update.setAttribute(XlReleaseArtifactSchema.RELEASE_TITLE, "Website 2.4.1");
			update.setAttribute(XlReleaseArtifactSchema.DESCRIPTION, RichText.createTextPlain("Fixes the checkout"));
			update.setAttribute(XlReleaseArtifactSchema.FLAG_COMMENT, "Waiting for QA");
			update.setAttribute(XlReleaseArtifactSchema.DUE_DATE, friday);
			update.setAttribute(XlReleaseArtifactSchema.TAGS,
					List.of(ValueWithLabel.create("web"), ValueWithLabel.create("hotfix")));
			update.setAttribute(version, "2.4.1");
			update.setAttribute(smokeTests, false);
			update.setAttribute(goLive, friday);
			update.setAttribute(components, List.of(ValueWithLabel.create("web")));
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(XlReleaseArtifactSchema.RELEASE_TITLE)).isEqualTo("Website 2.4.1");
			assertThat(updated.getAttribute(XlReleaseArtifactSchema.DESCRIPTION).getContent())
					.isEqualTo("Fixes the checkout");
			assertThat(updated.getAttribute(XlReleaseArtifactSchema.FLAG_COMMENT)).isEqualTo("Waiting for QA");
			assertThat(updated.getAttribute(XlReleaseArtifactSchema.DUE_DATE)).isEqualTo(friday);
			assertThat(updated.getAttribute(XlReleaseArtifactSchema.TAGS)).extracting(ValueWithLabel::getId)
					.containsExactly("web", "hotfix");
			assertThat(updated.getAttribute(version)).isEqualTo("2.4.1");
			// The update sets no environment, so a field left out of the delta keeps its stored
			// value.
			assertThat(updated.getAttribute(environment).getId()).isEqualTo("production");
			assertThat(updated.getAttribute(smokeTests)).isFalse();
			assertThat(updated.getAttribute(goLive)).isEqualTo(friday);
			assertThat(updated.getAttribute(components)).extracting(ValueWithLabel::getId).containsExactly("web");
			assertThat(updated.getAttribute(XlReleaseArtifactSchema.REVISION))
					.isNotEqualTo(created.getAttribute(XlReleaseArtifactSchema.REVISION));

			// the change search: all releases of the template, with their revisions
			SearchDefinition collection = service
					.getSearchDefinition(XlReleaseListSearchTypesOperation.COLLECTION_SEARCH);
			collection.setAttribute(XlReleaseDefineCollectionSearch.TYPE, website);
			List<PartialArtifact> found = search(service, collection);
			assertThat(found).extracting(PartialArtifact::toHandle).containsExactly(handle);
			// The change search reports the revision after the update, not the one at creation.
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getAttribute(XlReleaseArtifactSchema.REVISION));

			SearchDefinition byId = service.getSearchDefinition(XlReleaseListSearchTypesOperation.FORMATTED_ID_SEARCH);
			byId.setAttribute(XlReleaseDefineFormattedIdSearch.FORMATTED_ID, id);
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			// Both conditions must hold. The title holds "2.4.1" only after the update, and the
			// release is still planned because no transition has run yet.
			SearchDefinition query = service.newQueryLanguageBuilder(scope).setExpression(LogicalExpressionBuilder.and()
					.add(AttributeCondition.where(XlReleaseDefineQueryLanguageSearch.RELEASE_TITLE).contains("2.4.1"))
					.add(AttributeCondition.where(XlReleaseDefineQueryLanguageSearch.STATUS)
							.isEqualTo(XlReleaseListStatusOptionOperation.PLANNED))
					.create()).create();
			assertThat(search(service, query)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			// start, then abort: the workflow's transitions move the release's status
			service.performTransition(handle, transition(service, scope, "Start").copy().toDelta());
			Artifact started = service.retrieveArtifact(handle);
			assertThat(started.getAttribute(XlReleaseArtifactSchema.STATUS).getId()).isEqualTo("IN_PROGRESS");
			service.performTransition(handle, transition(service, scope, "Abort").copy().toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(XlReleaseArtifactSchema.STATUS).getId())
					.isEqualTo("ABORTED");
			// the tool refuses to start an aborted release: its answer's first line is the connector's message
			assertThatThrownBy(() -> service.performTransition(handle, transition(service, scope, "Start").copy()
					.toDelta())).isExactlyInstanceOf(ConnectorException.class)
					.hasMessage("Release " + id + " is not planned; it is ABORTED");

			// With a wrong password, validate does not throw. The failure comes back inside the
			// status as an AuthenticationFailedException.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Bad credentials");
		}
	}

	@Test
	void pagingMissingReleasesAndTheNoTemplateChoiceFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new XlreleaseServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);

			// no template: only the stock fields
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(XlReleaseArtifactSchemaScope.TYPE, XlReleaseListReleaseTemplatesOperation.NO_TEMPLATE);
			assertThat(service.getArtifactSchema(scope).getFields()).extracting(Field::getIdentity)
					.doesNotContain("version", "environment");

			// eleven releases come in two pages of the search: a full page of ten asks for the next
			ValueWithLabel migration = service.listOptions(scope, XlReleaseArtifactSchemaScope.TYPE)
					.getUniqueValueByLabelChecked("Release - Database migration");
			scope.setAttribute(XlReleaseArtifactSchemaScope.TYPE, migration);
			List<ArtifactHandle> created = new ArrayList<>();
			for (int i = 1; i <= 11; i++) {
				ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
				copy.setAttribute(XlReleaseArtifactSchema.RELEASE_TITLE, "Migration " + i);
				copy.setAttribute(XlReleaseArtifactSchema.START_DATE, new Date());
				created.add(service.createArtifact(copy.toDelta()));
			}
			SearchDefinition collection = service
					.getSearchDefinition(XlReleaseListSearchTypesOperation.COLLECTION_SEARCH);
			collection.setAttribute(XlReleaseDefineCollectionSearch.TYPE, migration);
			// This also checks order. All eleven releases, including the single one on the second
			// page, must come back in the order they were made.
			assertThat(search(service, collection)).extracting(PartialArtifact::toHandle)
					.containsExactlyElementsOf(created);
			// releases made from a template are not among those of no template
			collection.setAttribute(XlReleaseDefineCollectionSearch.TYPE,
					XlReleaseListReleaseTemplatesOperation.NO_TEMPLATE);
			assertThat(search(service, collection)).isEmpty();

			// a release id that is not the tool's is not found; a formatted id search for it finds nothing
			String missing = "Applications/Folder1/Release999";
			ArtifactHandle handle = ArtifactHandle.builder(connector, repository)
					.setAttribute(XlReleaseArtifactHandleSchema.ID, missing).create();
			// A handle for an unknown id throws on retrieval. The formatted id search below
			// returns no results instead of throwing.
			assertThatThrownBy(() -> service.retrieveArtifact(handle)).isInstanceOf(ArtifactNotFoundException.class);
			SearchDefinition byId = service.getSearchDefinition(XlReleaseListSearchTypesOperation.FORMATTED_ID_SEARCH);
			byId.setAttribute(XlReleaseDefineFormattedIdSearch.FORMATTED_ID, missing);
			assertThat(search(service, byId)).isEmpty();
		}
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is accepted and kept in the
				// order the search hands it over.
				return found.add(result);
			}
		});
		return found;
	}

	private static Transition transition(ArtifactService service, ArtifactSchemaScope scope, String label) {
		// This picks the first workflow step whose transition has exactly this label. An unknown
		// label throws NoSuchElementException. The workflow is read from the scope, so it follows
		// the template set on it.
		return service.retrieveArtifactWorkflow(scope).getSteps().stream().map(ArtifactWorkflowStep::getTransition)
				.filter(transition -> transition.getLabel().equals(label)).findFirst().orElseThrow();
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String password) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, password).create();
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		// The cast is unchecked, so a field of another value type fails only where its value is
		// used. Lookup is by identity, not by label.
		return (Field<T>) schema.getFieldByIdentity(identity);
	}
}
