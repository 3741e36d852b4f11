package com.selvovo.connector.hp.nga;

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
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactWorkflowStep;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.hp.nga.authentication.HpNgaApiKeyAuthenticationSchema;
import com.selvovo.connector.hp.nga.exception.HpNgaUserTagIsCaseInsensitiveDuplicateException;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactSchemaScope;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonHandleSchema;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonSchemaScope;
import com.selvovo.connector.hp.nga.search.HpNgaListArtifactSearchTypesOperation;
import com.selvovo.connector.hp.nga.search.HpNgaSearchDefinitionFields;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.nga.NgaServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The Octane connector's job run through the SDK against the stand-in of Octane's REST API.
 */
class HpNgaConnectorTest {

	/**
	 * Connector id the registry resolves; each test builds a fresh registry and looks the
	 * connector up by it.
	 */
	private static final String KIND = "com.selvovo.connector.hp.nga";
	private static final String USER = "hub_api_client";
	private static final String SECRET = "s3cr3t-Octane-key";

	@Test
	void defectJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new NgaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("16.2.100.31");
			ArtifactService service = connector.getArtifactService(repository);
			// shared spaces where the user is not activated are not offered
			assertThat(service.listOptions(service.getArtifactSchemaScope(), HpNgaArtifactSchemaScope.SHARED_SPACE)
					.toList()).extracting(ValueWithLabel::getLabel).containsExactly("Default Shared Space");

			// Resolved by labels: Default Shared Space, Default Workspace, then the entity type
			// given.
			ArtifactSchemaScope scope = scope(service, "Defect");
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Name", "Description", "Severity",
					"Owner", "Phase", "Tags", "Sprint");

			// newItem already sets the summary and the status "New"; the status assertion below
			// relies on that.
			ArtifactWorkingCopy copy = newItem(connector, repository, service, scope, "Checkout fails");
			PersonHandle alice = service.retrievePersonHandle(personScope(service, scope),
					service.getPersonSchema().getFieldByIdentity("name"), "alice");
			Field<ValueWithLabel> severity = field(copy.getSchema(), "severity");
			// The option is looked up from the copy as it stands, so the label must be one the
			// server offers for this field.
			copy.setAttribute(severity, option(service, copy.toArtifact(), severity, "High"));
			copy.setAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION,
					RichText.createTextPlain("Pay button does nothing"));
			copy.setAttribute(ArtifactFields.ASSIGNEE, alice);
			// Everything below is checked on a fresh retrieveArtifact, not on the working copy, so
			// the write and the read back both go through the server.
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Checkout fails");
			assertThat(created.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent())
					.isEqualTo("Pay button does nothing");
			assertThat(created.getAttribute(severity).getLabel()).isEqualTo("High");
			assertThat(created.getAttribute(ArtifactFields.ASSIGNEE)).isEqualTo(alice);
			assertThat(created.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("New");
			assertThat(created.getAttribute(ArtifactFields.CREATOR)).isNotNull();
			// No parent was set at creation, so it reads back as null.
			assertThat(created.getAttribute(ArtifactFields.PARENT_ARTIFACT)).isNull();
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString()).isEqualTo(run.url()
					+ "/ui/entity-navigation?p=101/201&entityType=work_item&id="
					+ created.getAttribute(ArtifactFields.FORMATTED_ID));

			// A second entity type serves as the parent below and proves the defect search leaves
			// other types out.
			ArtifactSchemaScope featureScope = scope(service, "Feature");
			ArtifactHandle feature = service.createArtifact(newItem(connector, repository, service, featureScope,
					"Payments").toDelta());

			// The update starts from the retrieved artifact, so it carries the revision read after
			// creation.
			ArtifactWorkingCopy update = created.createWorkingCopy();
			Field<Long> storyPoints = field(schema, "story_points");
			Field<List<ValueWithLabel>> tags = field(schema, "user_tags");
			Field<ValueWithLabel> release = field(schema, "release");
			Field<ValueWithLabel> sprint = field(schema, "sprint");
			Field<List<ValueWithLabel>> modules = field(schema, "product_areas");
			update.setAttribute(ArtifactFields.SUMMARY, "Checkout fails on Safari");
			update.setAttribute(storyPoints, 3L);
			// Release is set before the sprint options are listed, since those are listed from the
			// copy as it stands.
			update.setAttribute(release, option(service, update.toArtifact(), release, "Release 1"));
			update.setAttribute(sprint, option(service, update.toArtifact(), sprint, "Sprint 2"));
			// "ui" is an offered tag while "regression" is made from a label alone, so the update
			// also creates a new tag; both must read back.
			update.setAttribute(tags, List.of(option(service, update.toArtifact(), tags, "ui"),
					ValueWithLabel.create("regression")));
			update.setAttribute(modules, List.of(option(service, update.toArtifact(), modules, "Web/Checkout")));
			update.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(feature));
			// Comments read back in the order they were added.
			for (String comment : List.of("Seen twice", "Also on iPad")) {
				update.addComment(service.newCommentBuilder(update)
						.setAttribute(CommentFields.CONTENT, RichText.createTextPlain(comment)).create());
			}
			// The attachment is not part of the delta; it goes through createAttachment after the
			// update, against the created handle.
			service.updateArtifact(update.toDelta());
			byte[] content = "stack trace".getBytes(StandardCharsets.UTF_8);
			// SIZE must match the bytes the source yields; the retrieved attachment is checked
			// against content.length.
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "trace.txt")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Checkout fails on Safari");
			assertThat(updated.getAttribute(storyPoints)).isEqualTo(3L);
			assertThat(updated.getAttribute(sprint).getLabel()).isEqualTo("Sprint 2");
			assertThat(updated.getAttribute(tags)).extracting(ValueWithLabel::getLabel)
					.containsExactlyInAnyOrder("ui", "regression");
			assertThat(updated.getAttribute(modules)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Web/Checkout");
			assertThat(updated.getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget()).isEqualTo(feature);
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Seen twice", "Also on iPad");
			// Any accepted update must change the revision; the search below compares against this
			// revision.
			assertThat(updated.getRevision()).isNotEqualTo(created.getRevision());
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("trace.txt");
			assertThat(attachments.get(0).getAttribute(AttachmentFields.SIZE)).isEqualTo((long) content.length);
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// The search is limited to the defect's shared space, workspace and entity, so the
			// feature created above must not appear.
			SearchDefinition changes = service.getSearchDefinition(HpNgaListArtifactSearchTypesOperation.COLLECTION);
			changes.setAttribute(HpNgaSearchDefinitionFields.SHARED_SPACE,
					scope.getAttribute(HpNgaArtifactSchemaScope.SHARED_SPACE));
			changes.setAttribute(HpNgaSearchDefinitionFields.WORKSPACE,
					scope.getAttribute(HpNgaArtifactSchemaScope.WORKSPACE));
			changes.setAttribute(HpNgaSearchDefinitionFields.ENTITY,
					scope.getAttribute(HpNgaArtifactSchemaScope.ENTITY));
			// most recently changed first, defects only
			List<PartialArtifact> found = search(service, changes);
			// Newest change first, so the defect updated just now leads the list.
			assertThat(found).extracting(PartialArtifact::toHandle).startsWith(handle).doesNotContain(feature);
			// A search result's revision equals that of a full read, so revisions can be compared
			// without retrieving each artifact.
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getRevision());

			Person person = service.retrievePerson(alice);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Alice Archer");
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo("alice@example.com");
			// a person without a full name is shown by email
			assertThat(service.retrievePerson(service.retrievePersonHandle(personScope(service, scope),
					service.getPersonSchema().getFieldByIdentity("name"), "carol"))
					.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("carol@example.com");

			// Same repository with the wrong secret for both password and API key; validate
			// reports the failure in its status instead of throwing.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("invalid client id or client secret");
		}
	}

	@Test
	void searchesFindDefectsByFormattedIdAndCommonAttributes() {
		try (StandInRun run = StandInRun.start(new NgaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = scope(service, "Defect");
			PersonHandle bob = service.retrievePersonHandle(personScope(service, scope),
					service.getPersonSchema().getFieldByIdentity("name"), "bob");
			ArtifactWorkingCopy copy = newItem(connector, repository, service, scope, "Login slow");
			Field<ValueWithLabel> severity = field(copy.getSchema(), "severity");
			copy.setAttribute(severity, option(service, copy.toArtifact(), severity, "Low"));
			// The copy is reused after the first create: the second defect keeps summary, status
			// and severity unless changed, and differs by summary and owner.
			ArtifactHandle unassigned = service.createArtifact(copy.toDelta());
			copy.setAttribute(ArtifactFields.SUMMARY, "Login fails");
			copy.setAttribute(ArtifactFields.ASSIGNEE, bob);
			ArtifactHandle assigned = service.createArtifact(copy.toDelta());
			// The formatted id is assigned by the server, so it is read back instead of being
			// known in advance.
			String formattedId = service.retrieveArtifact(assigned).getAttribute(ArtifactFields.FORMATTED_ID);

			SearchDefinition byId = service.getSearchDefinition(HpNgaListArtifactSearchTypesOperation.FORMATTED_ID);
			inScope(byId, scope);
			byId.setAttribute(HpNgaSearchDefinitionFields.FORMATTED_ID, formattedId);
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(assigned);
			// An unknown formatted id gives an empty result, not an exception.
			byId.setAttribute(HpNgaSearchDefinitionFields.FORMATTED_ID, "99999");
			assertThat(search(service, byId)).isEmpty();

			SearchDefinition byOwner = service.getSearchDefinition(
					HpNgaListArtifactSearchTypesOperation.COMMON_ATTRIBUTE);
			inScope(byOwner, scope);
			// owners come page by page: "Any" and all 59 users
			assertThat(service.listOptions(byOwner, HpNgaSearchDefinitionFields.OWNER).toList())
					.extracting(ValueWithLabel::getLabel).hasSize(60).contains("Any", "bob", "tester55");
			// The label "bob" must match one offered owner; the options are listed again for the
			// lookup.
			byOwner.setAttribute(HpNgaSearchDefinitionFields.OWNER, service.listOptions(byOwner,
					HpNgaSearchDefinitionFields.OWNER).getUniqueValueByLabelChecked("bob"));
			// Both defects were created within the test, so this filter alone keeps both; the
			// owner filter picks one.
			byOwner.setAttribute(HpNgaSearchDefinitionFields.LAST_MODIFIED, service.listOptions(byOwner,
					HpNgaSearchDefinitionFields.LAST_MODIFIED).getUniqueValueByLabelChecked("Last 24 hours"));
			assertThat(search(service, byOwner)).extracting(PartialArtifact::toHandle).containsExactly(assigned);
			// "Any" is made from its label alone, without an id, and then matches both defects.
			byOwner.setAttribute(HpNgaSearchDefinitionFields.OWNER, ValueWithLabel.create("Any"));
			// The newest comes first, so the assigned defect, created second, precedes the
			// unassigned one; seeded defects may follow.
			assertThat(search(service, byOwner)).extracting(PartialArtifact::toHandle)
					.startsWith(assigned, unassigned);
		}
	}

	@Test
	void optionsFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new NgaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactSchemaScope scope = scope(service, "Defect");
			// Options are listed for an empty new copy, without any attribute set.
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);

			// priorities are offered in the reverse of the order Octane lists them in
			assertThat(service.listOptions(copy.toArtifact(), field(copy.getSchema(), "priority")).toList())
					.extracting(ValueWithLabel::getLabel).containsExactly("High", "Medium", "Low");
			// application modules are labelled with the path of their parents
			assertThat(service.listOptions(copy.toArtifact(), field(copy.getSchema(), "product_areas")).toList())
					.extracting(ValueWithLabel::getLabel).containsExactly("Web", "Web/Checkout", "Web/Search");
			// a shared space where the user is not activated has no workspaces to offer
			ArtifactSchemaScope archive = service.getArtifactSchemaScope();
			// The id "102" is set directly because this shared space is not offered (see the first
			// test), so it cannot be picked by label.
			archive.setAttribute(HpNgaArtifactSchemaScope.SHARED_SPACE, ValueWithLabel.create("102", "Archive"));
			// An empty list, not an error, for a shared space without access.
			assertThat(service.listOptions(archive, HpNgaArtifactSchemaScope.WORKSPACE).toList()).isEmpty();
		}
	}

	@Test
	void updatesFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new NgaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = scope(service, "Defect");
			ArtifactWorkingCopy copy = newItem(connector, repository, service, scope, "Export broken");
			Field<ValueWithLabel> severity = field(copy.getSchema(), "severity");
			copy.setAttribute(severity, option(service, copy.toArtifact(), severity, "Medium"));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// Read once right after creation; this copy is reused below as the stale one.
			Artifact original = service.retrieveArtifact(handle);
			Field<String> blockedReason = field(original.getSchema(), "blocked_reason");
			Field<Boolean> blocked = field(original.getSchema(), "blocked");

			// the blocked flag follows the blocked reason, which is what the connector writes
			ArtifactWorkingCopy blocking = original.createWorkingCopy();
			blocking.setAttribute(blockedReason, "Waiting for the vendor");
			service.updateArtifact(blocking.toDelta());
			Artifact blockedDefect = service.retrieveArtifact(handle);
			assertThat(blockedDefect.getAttribute(blocked)).isTrue();
			ArtifactWorkingCopy unblocking = blockedDefect.createWorkingCopy();
			// Clearing the reason with null is what clears the flag.
			unblocking.setAttribute(blockedReason, null);
			service.updateArtifact(unblocking.toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(blocked)).isFalse();

			// an update of a copy read before the last change is refused by the client lock stamp
			ArtifactWorkingCopy stale = original.createWorkingCopy();
			// original predates the two blocked-reason updates, so its revision no longer matches.
			stale.setAttribute(ArtifactFields.SUMMARY, "Export broken again");
			assertThatThrownBy(() -> service.updateArtifact(stale.toDelta()))
					.isInstanceOf(StaleArtifactException.class).hasMessageContaining("platform.version_conflict");

			// an owner that Octane doesn't know is a missing person
			ArtifactWorkingCopy unknownOwner = service.retrieveArtifact(handle).createWorkingCopy();
			unknownOwner.setAttribute(ArtifactFields.ASSIGNEE, service.newPersonHandleBuilder()
					.setAttribute(HpNgaPersonHandleSchema.SHARED_SPACE,
							scope.getAttribute(HpNgaArtifactSchemaScope.SHARED_SPACE))
					.setAttribute(HpNgaPersonHandleSchema.WORKSPACE,
							scope.getAttribute(HpNgaArtifactSchemaScope.WORKSPACE))
					.setAttribute(HpNgaPersonHandleSchema.ID, 9999L).create());
			assertThatThrownBy(() -> service.updateArtifact(unknownOwner.toDelta()))
					.isInstanceOf(PersonNotFoundException.class).hasMessageContaining("workspace_user");

			// a new tag that differs from a tag of the server by case alone is refused before anything is written
			ArtifactWorkingCopy tagged = service.retrieveArtifact(handle).createWorkingCopy();
			Field<List<ValueWithLabel>> tags = field(tagged.getSchema(), "user_tags");
			// "ui" exists on the server (offered in the first test), so "UI" differs from it by
			// case alone.
			tagged.setAttribute(tags, List.of(ValueWithLabel.create("UI")));
			assertThatThrownBy(() -> service.updateArtifact(tagged.toDelta()))
					.isInstanceOf(HpNgaUserTagIsCaseInsensitiveDuplicateException.class).hasMessageContaining("UI");

			// phases change by the transitions of the workflow only
			List<Transition> transitions = service.retrieveArtifactWorkflow(scope).getSteps().stream()
					.map(ArtifactWorkflowStep::getTransition).collect(Collectors.toList());
			// Transitions are labelled by the phase they lead to.
			assertThat(transitions).extracting(Transition::getLabel).contains("Opened", "Fixed", "Closed");
			// New to Opened to Fixed; the order matters, since Fixed is reached only from Opened
			// here.
			service.performTransition(handle, transition(transitions, "Opened").copy().toDelta());
			service.performTransition(handle, transition(transitions, "Fixed").copy().toDelta());
			assertThat(service.retrieveArtifact(handle).getAttribute(ArtifactFields.STATUS).getLabel())
					.isEqualTo("Fixed");
			// Fixed back to Opened is not a step of the workflow; only the message is checked, not
			// the exception type.
			assertThatThrownBy(() -> service.performTransition(handle, transition(transitions, "Opened").copy()
					.toDelta())).hasMessageContaining("platform.invalid_transition");

			// a defect that isn't there is not found when read
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(HpNgaFields.SHARED_SPACE, handle.getAttribute(HpNgaFields.SHARED_SPACE))
					.setAttribute(HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE,
							handle.getAttribute(HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE))
					.setAttribute(HpNgaArtifactHandleSchema.ENTITY,
							handle.getAttribute(HpNgaArtifactHandleSchema.ENTITY))
					.setAttribute(HpNgaFields.ID, "99999").create();
			// The handle copies the real defect's shared space, workspace and entity, so only the
			// id "99999" is unknown.
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("platform.entity_not_found");
			// an update of it too (Octane answers 409 there), not a linked artifact
			assertThatThrownBy(() -> service.performTransition(missing, transition(transitions, "Opened").copy()
					.toDelta())).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("The entity by id 99999");
		}
	}

	/**
	 * First transition with that label; orElseThrow fails the test if none exists.
	 */
	private static Transition transition(List<Transition> transitions, String label) {
		return transitions.stream().filter(transition -> transition.getLabel().equals(label)).findFirst().orElseThrow();
	}

	/**
	 * Copies the three scope attributes the searches need.
	 */
	private static void inScope(SearchDefinition search, ArtifactSchemaScope scope) {
		search.setAttribute(HpNgaSearchDefinitionFields.SHARED_SPACE,
				scope.getAttribute(HpNgaArtifactSchemaScope.SHARED_SPACE));
		search.setAttribute(HpNgaSearchDefinitionFields.WORKSPACE,
				scope.getAttribute(HpNgaArtifactSchemaScope.WORKSPACE));
		search.setAttribute(HpNgaSearchDefinitionFields.ENTITY, scope.getAttribute(HpNgaArtifactSchemaScope.ENTITY));
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition search) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result is accepted.
				return found.add(result);
			}
		});
		return found;
	}

	/**
	 * Built on the creation schema, which can differ from the schema used to read.
	 */
	private static ArtifactWorkingCopy newItem(ArtifactConnector connector, ArtifactRepository repository,
			ArtifactService service, ArtifactSchemaScope scope, String name) {
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				connector.getArtifactHandleSchema(), repository.toHandle());
		copy.setAttribute(ArtifactFields.SUMMARY, name);
		copy.setAttribute(ArtifactFields.STATUS, option(service, copy.toArtifact(),
				copy.getSchema().getFieldChecked(ArtifactFields.STATUS), "New"));
		return copy;
	}

	private static ValueWithLabel option(ArtifactService service, Artifact artifact, Field<?> field, String label) {
		return service.listOptions(artifact, field).getUniqueValueByLabelChecked(label);
	}

	/**
	 * Unchecked: a wrong type argument fails at the caller's use of the value, not at this cast.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}

	private static PersonSearchScope personScope(ArtifactService service, ArtifactSchemaScope scope) {
		return service.newPersonSearchScopeBuilder()
				.setAttribute(HpNgaPersonSchemaScope.SHARED_SPACE,
						scope.getAttribute(HpNgaArtifactSchemaScope.SHARED_SPACE))
				.setAttribute(HpNgaPersonSchemaScope.WORKSPACE, scope.getAttribute(HpNgaArtifactSchemaScope.WORKSPACE))
				.create();
	}

	/**
	 * Order matters: each list is read after the attributes set before it; workspaces depend on
	 * the shared space, as the archive case shows.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(HpNgaArtifactSchemaScope.SHARED_SPACE,
				service.listOptions(scope, HpNgaArtifactSchemaScope.SHARED_SPACE)
						.getUniqueValueByLabelChecked("Default Shared Space"));
		scope.setAttribute(HpNgaArtifactSchemaScope.WORKSPACE,
				service.listOptions(scope, HpNgaArtifactSchemaScope.WORKSPACE)
						.getUniqueValueByLabelChecked("Default Workspace"));
		scope.setAttribute(HpNgaArtifactSchemaScope.ENTITY,
				service.listOptions(scope, HpNgaArtifactSchemaScope.ENTITY).getUniqueValueByLabelChecked(type));
		return scope;
	}

	/**
	 * A repository on the stand-in with the user name and password (the connector's own sign-in) and the API key of
	 * the default authenticator, both of the user and the secret.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		// Username and password sign in the connector itself; the API key goes on the default
		// authenticator. A wrong secret makes both wrong.
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(HpNgaApiKeyAuthenticationSchema.CLIENT_ID, USER);
		settings.setAttribute(HpNgaApiKeyAuthenticationSchema.CLIENT_SECRET, secret);
		// The repository is copied so the settings are attached to a new instance, not to bare.
		return bare.copy().authenticationSettings(settings.create()).create();
	}

	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				// A new stream each time, so the content can be read more than once.
				return new ByteArrayInputStream(content);
			}
		};
	}

	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				// The same stream every time, so bytes accumulate if it is opened twice.
				return out;
			}
		};
	}
}
