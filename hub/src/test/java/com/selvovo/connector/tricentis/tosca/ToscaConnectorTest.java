package com.selvovo.connector.tricentis.tosca;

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
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactSchemaScope;
import com.selvovo.connector.tricentis.tosca.schema.ToscaAttachmentCreationSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;
import com.selvovo.connector.tricentis.tosca.search.ToscaSearchByFormattedIdDefinition;
import com.selvovo.connector.tricentis.tosca.search.ToscaSearchByTypeDefinition;
import com.selvovo.connector.tricentis.tosca.search.ToscaSearchTypes;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.tosca.ToscaServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Tosca connector's job, run through the SDK against the stand-in of Tosca Commander's REST API.
 */
class ToscaConnectorTest {

	private static final String KIND = "com.selvovo.connector.tricentis.tosca";
	private static final String USER = "tester";
	private static final String SECRET = "stand-in-secret-99";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new ToscaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);

			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("16.0.0");

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			// containsExactly fixes the order as well as the set of workspaces.
			assertThat(service.listOptions(scope, ToscaArtifactSchemaScope.WORKSPACE).stream()
					.map(ValueWithLabel::getId)).containsExactly("Archive", "Hub");
			ValueWithLabel hub = service.listOptions(scope, ToscaArtifactSchemaScope.WORKSPACE).getValueById("Hub");
			// The workspace goes into the scope before the types are listed for it, the same order
			// the scope helper keeps.
			scope.setAttribute(ToscaArtifactSchemaScope.WORKSPACE, hub);
			scope.setAttribute(ToscaArtifactSchemaScope.TYPE,
					service.listOptions(scope, ToscaArtifactSchemaScope.TYPE).getValueById("TestCase"));
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getField(ArtifactFields.SUMMARY).getIdentity()).isEqualTo("Name");
			assertThat(schema.getField(ArtifactFields.MODIFIED).getIdentity()).isEqualTo("ModifiedAt");
			assertThat(service.listOptions(scope, schema.getField(ArtifactFields.STATUS)).stream()
					.map(ValueWithLabel::getId)).containsExactly("PLANNED", "IN_WORK", "COMPLETED");

			// a test case in the folder Test Cases/Sync, found by walking the folders
			Schema creation = service.getArtifactCreationSchema(scope);
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(creation, scope, connector.getArtifactHandleSchema(),
					repository.toHandle());
			Field<ContainerLink> folder = creation.getField(ToscaFieldTemplates.CONTAINER);
			// Top-level folders carry a leading slash in their summary. Children listed under a
			// parent, like Sync, don't.
			ContainerLink testCases = single(service.listContainers(copy, folder), "/Test Cases");
			copy.setAttribute(folder, single(service.listContainers(copy, folder, testCases), "Sync"));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			String id = handle.getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID);
			// No summary was given at creation, so the test case's name is its type id.
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("TestCase");
			// The formatted id is the same string as the handle's unique id.
			assertThat(created.getAttribute(ToscaFields.FORMATTED_ID)).isEqualTo(id);
			// The location is the base URL, the REST path, the workspace and the unique id, e.g.
			// <url>/rest/ToscaCommander/Hub/object/<id>.
			assertThat(created.getAttribute(ToscaFields.LOCATION).toString())
					.isEqualTo(run.url() + "/rest/ToscaCommander/Hub/object/" + id);
			assertThat(created.getAttribute(ToscaFieldTemplates.CONTAINER).getSummary()).isEqualTo("Sync");
			// Kept to check the increment after the update.
			long revision = created.getAttribute(ToscaFields.ATTRIBUTE_REVISION);

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(schema.getField(ArtifactFields.SUMMARY), "Login keeps the session");
			update.setAttribute(schema.getField(ArtifactFields.DESCRIPTION), "After a restart, too.");
			service.updateArtifact(update.toDelta());
			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Login keeps the session");
			assertThat(updated.getAttribute(ArtifactFields.DESCRIPTION)).isEqualTo("After a restart, too.");
			// Each update raises the attribute revision by exactly one, e.g. from 4 to 5.
			assertThat(updated.getAttribute(ToscaFields.ATTRIBUTE_REVISION)).isEqualTo(revision + 1);
			// Equal is accepted, so the check holds when both writes carry the same timestamp.
			assertThat(updated.getAttribute(ArtifactFields.MODIFIED))
					.isAfterOrEqualTo(created.getAttribute(ArtifactFields.MODIFIED));
			// an update from the read before is stale now
			assertThatThrownBy(() -> service.updateArtifact(update.toDelta()))
					.isInstanceOf(StaleArtifactException.class);

			// the change search: test cases by type, the last checked in first; and by unique id
			ArtifactHandle second = newTestCase(service, scope, testCases);
			SearchDefinition byType = service.getSearchDefinition(ToscaSearchTypes.BY_TYPE);
			byType.setAttribute(ToscaSearchByTypeDefinition.WORKSPACE, hub);
			// The type comes from the scope, so the search uses the very option value the schema
			// was built for.
			byType.setAttribute(ToscaSearchByTypeDefinition.TYPE, scope.getAttribute(ToscaArtifactSchemaScope.TYPE));
			// startsWith checks only the first two results, the last checked in first, so test
			// cases listed after them don't fail it.
			assertThat(search(service, byType)).extracting(result -> result.getAttribute(ToscaFields.FORMATTED_ID))
					.startsWith(second.getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID), id);
			SearchDefinition byId = service.getSearchDefinition(ToscaSearchTypes.BY_ID);
			byId.setAttribute(ToscaSearchByFormattedIdDefinition.WORKSPACE, hub);
			byId.setAttribute(ToscaSearchByFormattedIdDefinition.UNIQUE_ID, id);
			// The search result carries the summary as updated, not as created.
			assertThat(search(service, byId)).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.containsExactly("Login keeps the session");

			// attachments
			Attachment attachment = service.newAttachmentBuilder(updated.createWorkingCopy())
					.setAttribute(ToscaAttachmentCreationSchema.FILENAME, "session.log").create();
			service.createAttachment(handle, attachment, source("login 08:00, restart 08:05, still in\n"));
			List<Attachment> attachments = service.retrieveArtifact(handle).getAttribute(ToscaFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("session.log");
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(content));
			assertThat(content.toString(StandardCharsets.UTF_8)).isEqualTo("login 08:00, restart 08:05, still in\n");

			// links: a requirement of a new requirement set, tested by the test case; a sub-requirement of it
			ArtifactSchemaScope setScope = scope(service, hub, "RequirementSet");
			ArtifactWorkingCopy set = new ArtifactWorkingCopy(service.getArtifactCreationSchema(setScope), setScope,
					connector.getArtifactHandleSchema(), repository.toHandle());
			Field<ContainerLink> setFolder = set.getSchema().getField(ToscaFieldTemplates.CONTAINER);
			set.setAttribute(setFolder, single(service.listContainers(set, setFolder), "/Requirements"));
			ArtifactHandle setHandle = service.createArtifact(set.toDelta());

			ArtifactSchemaScope requirementScope = scope(service, hub, "Requirement");
			ArtifactWorkingCopy requirement = new ArtifactWorkingCopy(
					service.getArtifactCreationSchema(requirementScope), requirementScope,
					connector.getArtifactHandleSchema(), repository.toHandle());
			Field<ContainerLink> requirementSet = requirement.getSchema().getField(ToscaFieldTemplates.CONTAINER);
			// The set was created without a name, so it is picked among the containers by unique
			// id rather than by summary.
			requirement.setAttribute(requirementSet, service.listContainers(requirement, requirementSet).stream()
					.filter(container -> container.getTarget().getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID)
							.equals(setHandle.getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID)))
					.findFirst().orElseThrow());
			ArtifactHandle requirementHandle = service.createArtifact(requirement.toDelta());

			ArtifactWorkingCopy linked = service.retrieveArtifact(requirementHandle).createWorkingCopy();
			linked.setAttribute(ToscaFields.LINKED_TEST_CASES, List.of(ArtifactLink.create(handle)));
			service.updateArtifact(linked.toDelta());
			Artifact tested = service.retrieveArtifact(requirementHandle);
			assertThat(tested.getAttribute(ToscaFields.LINKED_TEST_CASES))
					.extracting(link -> link.getTarget().getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID))
					.containsExactly(id);
			assertThat(tested.getAttribute(ToscaFieldTemplates.CONTAINER).getTarget()
					.getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID))
					.isEqualTo(setHandle.getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID));

			// No container is set; the super requirement alone places the sub-requirement.
			ArtifactWorkingCopy sub = new ArtifactWorkingCopy(service.getArtifactCreationSchema(requirementScope),
					requirementScope, connector.getArtifactHandleSchema(), repository.toHandle());
			sub.setAttribute(ToscaFields.SUPER_REQUIREMENT, ArtifactLink.create(requirementHandle));
			ArtifactHandle subHandle = service.createArtifact(sub.toDelta());
			assertThat(service.retrieveArtifact(subHandle).getAttribute(ToscaFields.SUPER_REQUIREMENT).getTarget()
					.getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID))
					.isEqualTo(requirementHandle.getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID));

			// Read again after the sub-requirement exists. The parent lists it under
			// SUB_REQUIREMENTS although only the sub was written.
			ArtifactWorkingCopy unlinked = service.retrieveArtifact(requirementHandle).createWorkingCopy();
			assertThat(unlinked.getAttribute(ToscaFields.SUB_REQUIREMENTS))
					.extracting(link -> link.getTarget().getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID))
					.containsExactly(subHandle.getAttribute(ToscaArtifactHandleSchema.UNIQUE_ID));
			// An empty list removes every link. Afterwards the field may read as null or as empty,
			// and both pass.
			unlinked.setAttribute(ToscaFields.LINKED_TEST_CASES, List.of());
			service.updateArtifact(unlinked.toDelta());
			assertThat(service.retrieveArtifact(requirementHandle).getAttribute(ToscaFields.LINKED_TEST_CASES))
					.isNullOrEmpty();

			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(ToscaArtifactHandleSchema.WORKSPACE, hub)
					.setAttribute(ToscaArtifactHandleSchema.UNIQUE_ID, "70c5a000-0000-4000-8000-00000000ffff")
					.create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);

			ArtifactRepository wrongSecret = repository(connector, run.url(), "wrong-secret");
			// A refused login shows in the validation status rather than as a thrown exception.
			assertThat(connector.getRepositoryService(wrongSecret).validate().isError()).isTrue();
			// The handle was made under the right secret. With the wrong one, retrieval fails with
			// the login error, not with not found.
			assertThatThrownBy(() -> connector.getArtifactService(wrongSecret).retrieveArtifact(handle))
					.isInstanceOf(AuthenticationFailedException.class).hasMessageContaining("Login failed");
		}
	}

	/**
	 * With test steps switched on, a test case's steps are created (new steps, which have no id until the tool gives
	 * them one), reordered and removed, in one check-out of the test case each time.
	 */
	@Test
	void createsReordersAndRemovesTestSteps() throws Exception {
		// Set before the connector is looked up, because test steps are handled only when this
		// system property is on. The finally below clears it, so the other test in this JVM runs
		// with it unset whatever the order.
		System.setProperty(ToscaTestStepsSupport.SYSTEM_PROPERTY_ENABLE_TEST_STEPS, "true");
		try (StandInRun run = StandInRun.start(new ToscaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ValueWithLabel hub = service.listOptions(service.getArtifactSchemaScope(),
					ToscaArtifactSchemaScope.WORKSPACE).getValueById("Hub");
			ArtifactSchemaScope scope = scope(service, hub, "TestCase");
			ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
					connector.getArtifactHandleSchema(), repository.toHandle());
			Field<ContainerLink> folder = copy.getSchema().getField(ToscaFieldTemplates.CONTAINER);
			ArtifactHandle testCase = newTestCase(service, scope, single(service.listContainers(copy, folder),
					"/Test Cases"));

			ArtifactWorkingCopy withSteps = service.retrieveArtifact(testCase).createWorkingCopy();
			// None of these steps has an id yet. The ids checked below are given by the update,
			// and each must be set and distinct.
			withSteps.setAttribute(ToscaFields.TEST_STEPS, List.of(step(service, scope, "Open the app"),
					step(service, scope, "Log in"), step(service, scope, "Restart the app")));
			service.updateArtifact(withSteps.toDelta());
			List<TestStep> steps = service.retrieveArtifact(testCase).getAttribute(ToscaFields.TEST_STEPS);
			assertThat(steps).extracting(step -> step.getAttribute(TestStepFields.ACTION))
					.containsExactly("Open the app", "Log in", "Restart the app");
			assertThat(steps).extracting(step -> step.getAttribute(TestStepFields.ID)).doesNotContainNull()
					.doesNotHaveDuplicates();

			// Each change starts from a fresh read. A working copy from an earlier read is stale
			// once the test case has been updated, as the first test shows.
			ArtifactWorkingCopy reordered = service.retrieveArtifact(testCase).createWorkingCopy();
			// Step 1 is left out, so it is removed, and steps 2 and 0 swap places. The check below
			// compares ids, so the kept steps must be the same steps, not new ones with equal
			// actions.
			reordered.setAttribute(ToscaFields.TEST_STEPS, List.of(steps.get(2), steps.get(0)));
			service.updateArtifact(reordered.toDelta());
			assertThat(service.retrieveArtifact(testCase).getAttribute(ToscaFields.TEST_STEPS))
					.extracting(step -> step.getAttribute(TestStepFields.ID))
					.containsExactly(steps.get(2).getAttribute(TestStepFields.ID),
							steps.get(0).getAttribute(TestStepFields.ID));
		} finally {
			// Cleared even when an assertion fails, so the property never leaks into a later test.
			System.clearProperty(ToscaTestStepsSupport.SYSTEM_PROPERTY_ENABLE_TEST_STEPS);
		}
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		// Insecure connections are allowed exactly when the URL is https; for plain http the flag
		// is false.
		return ArtifactRepository.builder(connector).location(url + "/rest/ToscaCommander")
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https")).create();
	}

	private static ArtifactSchemaScope scope(ArtifactService service, ValueWithLabel workspace, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(ToscaArtifactSchemaScope.WORKSPACE, workspace);
		scope.setAttribute(ToscaArtifactSchemaScope.TYPE,
				service.listOptions(scope, ToscaArtifactSchemaScope.TYPE).getValueById(type));
		return scope;
	}

	/**
	 * Only the container is set, so the name comes from the type, as the first test shows.
	 */
	private static ArtifactHandle newTestCase(ArtifactService service, ArtifactSchemaScope scope, ContainerLink folder) {
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				service.getConnector().getArtifactHandleSchema(), service.getRepository().toHandle());
		copy.setAttribute(ToscaFieldTemplates.CONTAINER, folder);
		return service.createArtifact(copy.toDelta());
	}

	/**
	 * A new step without an id; it gets one when the test case is updated with it.
	 */
	private static TestStep step(ArtifactService service, ArtifactSchemaScope scope, String action) {
		return service.newTestStepBuilder(scope).setAttribute(TestStepFields.ACTION, action).create();
	}

	/**
	 * The contains check runs first, so a missing summary fails with a list of the summaries found
	 * instead of a bare NoSuchElementException. With duplicates, the first match is returned.
	 */
	private static ContainerLink single(List<ContainerLink> containers, String summary) {
		assertThat(containers).extracting(ContainerLink::getSummary).contains(summary);
		return containers.stream().filter(container -> container.getSummary().equals(summary)).findFirst()
				.orElseThrow();
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> results = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so the visitor never stops the search early
				// and every result is collected.
				return results.add(result);
			}
		});
		return results;
	}

	private static ContentSource source(String text) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				// A new stream over freshly encoded bytes on each call, so the content can be
				// opened more than once.
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	private static ContentSink sink(ByteArrayOutputStream content) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				// Hands back the caller's stream on every call. Closing a ByteArrayOutputStream
				// has no effect, so its bytes stay readable after the connector is done, and a
				// second open appends to them.
				return content;
			}
		};
	}
}
