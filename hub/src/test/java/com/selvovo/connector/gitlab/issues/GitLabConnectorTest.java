package com.selvovo.connector.gitlab.issues;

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
import com.selvovo.artifacts.PersonHandleVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.gitlab.issues.migration.GitLabLegacyArtifactHandleSchema;
import com.selvovo.connector.gitlab.issues.options.GitLabListArtifactTypesOperation;
import com.selvovo.connector.gitlab.issues.repository.GitLabAuthenticationSchema;
import com.selvovo.connector.gitlab.issues.schema.GitLabArtifactSchemaScope;
import com.selvovo.connector.gitlab.issues.schema.GitLabFieldTemplates;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;
import com.selvovo.connector.gitlab.issues.schema.GitLabUserSchema;
import com.selvovo.connector.gitlab.issues.search.GitLabFormattedIdSearchDefinition;
import com.selvovo.connector.gitlab.issues.search.GitLabProjectSearchDefinition;
import com.selvovo.connector.gitlab.issues.search.GitLabSearchTypes;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.issues.IssuesServer;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The GitLab Issues connector's job run through the SDK against the stand-in of GitLab's REST and GraphQL APIs.
 */
class GitLabConnectorTest {

	private static final String KIND = "com.selvovo.connector.gitlab.issues";
	private static final String USER = "hub-integration";
	private static final String SECRET = "glpat-0123456789abcdefghij";

	@Test
	void issueAndEpicJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new IssuesServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(GitLabArtifactSchemaScope.TYPE, GitLabListArtifactTypesOperation.ISSUE);
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Title", "Labels", "Milestone",
					"Assignees", "Iteration", "Relates To", "Blocks", "Is Blocked By");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			ValueWithLabel checkout = service.listOptions(copy.toArtifact(), GitLabFields.PROJECT)
					.getUniqueValueByLabelChecked("selvovo/checkout");
			copy.setAttribute(GitLabFields.PROJECT, checkout);
			Artifact inProject = copy.toArtifact();
			ValueWithLabel sprint = service.listOptions(inProject, GitLabFields.MILESTONE)
					.getUniqueValueByLabelChecked("Sprint 12");
			List<ValueWithLabel> labels = List.of(
					service.listOptions(inProject, GitLabFields.LABELS).getUniqueValueByLabelChecked("Bug"),
					service.listOptions(inProject, GitLabFields.LABELS).getUniqueValueByLabelChecked("Backend"));
			PersonHandle alice = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					GitLabUserSchema.USERNAME, "alice");
			Date due = Date.from(Instant.parse("2030-05-17T00:00:00Z"));
			copy.setAttribute(GitLabFields.TITLE, "Checkout fails");
			copy.setAttribute(GitLabFields.DESCRIPTION, RichText.createTextPlain("Pay button does nothing"));
			copy.setAttribute(GitLabFields.LABELS, labels);
			copy.setAttribute(GitLabFields.ASSIGNEES, List.of(alice));
			copy.setAttribute(GitLabFields.MILESTONE, sprint);
			copy.setAttribute(GitLabFields.DUE_DATE, due);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			ArtifactHandle related = service.createArtifact(
					copy.setAttribute(GitLabFields.TITLE, "Payment provider timeout").toDelta());
			ArtifactHandle blocker = service.createArtifact(
					copy.setAttribute(GitLabFields.TITLE, "Card form rejects Amex").toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(GitLabFields.TITLE)).isEqualTo("Checkout fails");
			assertThat(created.getAttribute(GitLabFields.DESCRIPTION).getContent()).isEqualTo("Pay button does nothing");
			assertThat(created.getAttribute(GitLabFields.LABELS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Bug", "Backend");
			assertThat(created.getAttribute(GitLabFields.ASSIGNEES)).containsExactly(alice);
			assertThat(created.getAttribute(GitLabFields.MILESTONE).getId()).isEqualTo(sprint.getId());
			assertThat(created.getAttribute(GitLabFields.DUE_DATE)).isEqualTo(due);
			assertThat(created.getAttribute(GitLabFields.STATE).getId()).isEqualTo("opened");
			assertThat(created.getAttribute(GitLabFields.FORMATTED_IID))
					.isEqualTo(String.valueOf(handle.getAttribute(GitLabFieldTemplates.IID)));
			assertThat(created.getAttribute(GitLabFields.WEB_URL).toString()).startsWith(run.url() + "/selvovo/checkout");
			assertThat(service.retrievePerson(created.getAttribute(GitLabFields.AUTHOR))
					.getAttribute(PersonFields.USERNAME)).isEqualTo(USER);

			ArtifactWorkingCopy update = created.createWorkingCopy();
			Field<ValueWithLabel> iterationField = schema.getFieldChecked(GitLabFieldTemplates.ITERATION);
			ValueWithLabel iteration = service.listOptions(created, iterationField)
					.getUniqueValueByLabelChecked("Iteration 7");
			ValueWithLabel release = service.listOptions(created, GitLabFields.MILESTONE)
					.getUniqueValueByLabelChecked("Release 3.0");
			update.setAttribute(GitLabFields.TITLE, "Checkout fails on Safari");
			update.setAttribute(GitLabFields.MILESTONE, release);
			update.setAttribute(iterationField, iteration);
			for (String comment : List.of("Seen twice", "Also on iPad")) {
				update.addComment(service.newCommentBuilder(update)
						.setAttribute(CommentFields.CONTENT, RichText.createTextPlain(comment)).create());
			}
			update.setAttribute(GitLabFields.RELATES_TO, List.of(ArtifactLink.create(related)));
			update.setAttribute(GitLabFields.IS_BLOCKED_BY, List.of(ArtifactLink.create(blocker)));
			service.updateArtifact(update.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(GitLabFields.TITLE)).isEqualTo("Checkout fails on Safari");
			assertThat(updated.getAttribute(GitLabFields.MILESTONE).getLabel()).isEqualTo("Release 3.0");
			assertThat(updated.getAttribute(iterationField).getId()).isEqualTo(iteration.getId());
			// GitLab's own system notes (changed title, milestone, links) are no comments
			assertThat(updated.getAttribute(GitLabFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Seen twice", "Also on iPad");
			assertThat(updated.getAttribute(GitLabFields.USER_NOTES_COUNT)).isEqualTo(2L);
			assertThat(updated.getAttribute(GitLabFields.RELATES_TO)).extracting(ArtifactLink::getTarget)
					.containsExactly(related);
			assertThat(updated.getAttribute(GitLabFields.IS_BLOCKED_BY)).extracting(ArtifactLink::getTarget)
					.containsExactly(blocker);
			assertThat(service.retrieveArtifact(blocker).getAttribute(GitLabFields.BLOCKS))
					.extracting(ArtifactLink::getTarget).containsExactly(handle);

			Transition close = service.listTransitions(updated).stream().filter(t -> t.getId().equals("close"))
					.findFirst().orElseThrow();
			service.performTransition(handle, close.copy().toDelta());
			Artifact closed = service.retrieveArtifact(handle);
			assertThat(closed.getAttribute(GitLabFields.STATE).getId()).isEqualTo("closed");

			// the change search lists the project's issues, most recently updated first
			SearchDefinition changes = service.getSearchDefinition(GitLabSearchTypes.PROJECT);
			changes.setAttribute(GitLabProjectSearchDefinition.TYPE, GitLabListArtifactTypesOperation.ISSUE);
			changes.setAttribute(GitLabProjectSearchDefinition.PROJECT, checkout);
			List<PartialArtifact> found = search(service, changes);
			assertThat(found).extracting(PartialArtifact::toHandle).startsWith(handle).contains(related, blocker);
			assertThat(found.get(0).getRevision()).isEqualTo(closed.getAttribute(GitLabFields.REVISION));
			SearchDefinition byIid = service.getSearchDefinition(GitLabSearchTypes.FORMATTED_IID);
			byIid.setAttribute(GitLabFormattedIdSearchDefinition.TYPE, GitLabListArtifactTypesOperation.ISSUE);
			byIid.setAttribute(GitLabFormattedIdSearchDefinition.PROJECT, checkout);
			byIid.setAttribute(GitLabFormattedIdSearchDefinition.FORMATTED_IID,
					created.getAttribute(GitLabFields.FORMATTED_IID));
			assertThat(search(service, byIid)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			// persons
			Person person = service.retrievePerson(alice);
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Alice Archer");
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo("alice@selvovo.example");
			assertThat(searchPersons(service, GitLabUserSchema.EMAIL, "ALICE@selvovo.example")).containsExactly(alice);
			assertThat(searchPersons(service, GitLabUserSchema.PERSON_STATE, "blocked"))
					.extracting(handle1 -> service.retrievePerson(handle1).getAttribute(PersonFields.USERNAME))
					.containsExactly("carol");

			// an epic of the group, holding the issue
			ArtifactSchemaScope epicScope = service.getArtifactSchemaScope();
			epicScope.setAttribute(GitLabArtifactSchemaScope.TYPE, GitLabListArtifactTypesOperation.EPIC);
			ArtifactWorkingCopy epicCopy = service.newArtifactWorkingCopy(epicScope);
			ValueWithLabel group = service.listOptions(epicCopy.toArtifact(), GitLabFields.PROJECT)
					.getUniqueValueByLabelChecked("selvovo");
			epicCopy.setAttribute(GitLabFields.PROJECT, group);
			epicCopy.setAttribute(GitLabFields.TITLE, "Payments 2.0");
			epicCopy.setAttribute(GitLabFields.DUE_DATE, due);
			epicCopy.setAttribute(GitLabFields.LABELS, List.of(service.listOptions(epicCopy.toArtifact(),
					GitLabFields.LABELS).getUniqueValueByLabelChecked("Feature")));
			ArtifactHandle epicHandle = service.createArtifact(epicCopy.toDelta());
			ArtifactWorkingCopy epicUpdate = service.retrieveArtifact(epicHandle).createWorkingCopy();
			epicUpdate.setAttribute(GitLabFields.LINKED_ISSUES, List.of(ArtifactLink.create(handle)));
			service.updateArtifact(epicUpdate.toDelta());
			Artifact epic = service.retrieveArtifact(epicHandle);
			assertThat(epic.getAttribute(GitLabFields.TITLE)).isEqualTo("Payments 2.0");
			assertThat(epic.getAttribute(GitLabFields.DUE_DATE)).isEqualTo(due);
			assertThat(epic.getAttribute(GitLabFields.LABELS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Feature");
			assertThat(epic.getAttribute(GitLabFields.LINKED_ISSUES)).extracting(ArtifactLink::getTarget)
					.containsExactly(handle);
			service.updateArtifact(epic.createWorkingCopy().setAttribute(GitLabFields.LINKED_ISSUES, List.of())
					.toDelta());
			assertThat(service.retrieveArtifact(epicHandle).getAttribute(GitLabFields.LINKED_ISSUES)).isEmpty();

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("401 Unauthorized");
		}
	}

	@Test
	void removedValuesMissingItemsPagesAndLegacyHandlesFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new IssuesServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(GitLabArtifactSchemaScope.TYPE, GitLabListArtifactTypesOperation.ISSUE);
			Field<ValueWithLabel> iterationField = service.getArtifactSchema(scope)
					.getFieldChecked(GitLabFieldTemplates.ITERATION);
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			ValueWithLabel checkout = service.listOptions(copy.toArtifact(), GitLabFields.PROJECT)
					.getUniqueValueByLabelChecked("selvovo/checkout");
			copy.setAttribute(GitLabFields.PROJECT, checkout);
			// new labels are made in the project; its labels and its group's are then listed over two pages of 20
			List<ValueWithLabel> newLabels = new ArrayList<>();
			for (int i = 1; i <= 21; i++) {
				newLabels.add(ValueWithLabel.create("area-" + i));
			}
			copy.setAttribute(GitLabFields.TITLE, "Login slow");
			copy.setAttribute(GitLabFields.LABELS, newLabels);
			ArtifactHandle other = service.createArtifact(copy.toDelta());
			ArtifactHandle handle = service.createArtifact(copy.setAttribute(GitLabFields.TITLE, "Login fails")
					.setAttribute(GitLabFields.LABELS, List.of()).toDelta());
			Artifact created = service.retrieveArtifact(handle);
			assertThat(service.listOptions(created, GitLabFields.LABELS)).hasSize(25);

			// values removed in an update are removed from the issue: milestone, due date, iteration and links
			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(GitLabFields.MILESTONE,
					service.listOptions(created, GitLabFields.MILESTONE).getUniqueValueByLabelChecked("Sprint 13"));
			update.setAttribute(GitLabFields.DUE_DATE, Date.from(Instant.parse("2030-06-01T00:00:00Z")));
			update.setAttribute(iterationField,
					service.listOptions(created, iterationField).getUniqueValueByLabelChecked("Iteration 8"));
			update.setAttribute(GitLabFields.BLOCKS, List.of(ArtifactLink.create(other)));
			service.updateArtifact(update.toDelta());
			Artifact linked = service.retrieveArtifact(handle);
			assertThat(linked.getAttribute(GitLabFields.MILESTONE).getLabel()).isEqualTo("Sprint 13");
			assertThat(linked.getAttribute(iterationField)).isNotNull();
			assertThat(service.retrieveArtifact(other).getAttribute(GitLabFields.IS_BLOCKED_BY))
					.extracting(ArtifactLink::getTarget).containsExactly(handle);
			ArtifactWorkingCopy removal = linked.createWorkingCopy();
			removal.setAttribute(GitLabFields.MILESTONE, null);
			removal.setAttribute(GitLabFields.DUE_DATE, null);
			removal.setAttribute(iterationField, null);
			removal.setAttribute(GitLabFields.BLOCKS, List.of());
			service.updateArtifact(removal.toDelta());
			Artifact cleared = service.retrieveArtifact(handle);
			assertThat(cleared.getAttribute(GitLabFields.MILESTONE)).isNull();
			assertThat(cleared.getAttribute(GitLabFields.DUE_DATE)).isNull();
			assertThat(cleared.getAttribute(iterationField)).isNull();
			assertThat(cleared.getAttribute(GitLabFields.BLOCKS)).isEmpty();
			assertThat(service.retrieveArtifact(other).getAttribute(GitLabFields.IS_BLOCKED_BY)).isEmpty();

			// a formatted id that is no iid finds nothing; an issue or user that doesn't exist is not found
			for (String formattedId : List.of("99", "0", "1a")) {
				SearchDefinition byIid = service.getSearchDefinition(GitLabSearchTypes.FORMATTED_IID);
				byIid.setAttribute(GitLabFormattedIdSearchDefinition.TYPE, GitLabListArtifactTypesOperation.ISSUE);
				byIid.setAttribute(GitLabFormattedIdSearchDefinition.PROJECT, checkout);
				byIid.setAttribute(GitLabFormattedIdSearchDefinition.FORMATTED_IID, formattedId);
				assertThat(search(service, byIid)).isEmpty();
			}
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(GitLabFieldTemplates.IID, 99L)
					.setAttribute(ArtifactFields.TYPE, GitLabListArtifactTypesOperation.ISSUE)
					.setAttribute(ArtifactFields.PROJECT, checkout).create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("404 Not found");
			assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder().id("424242").create()))
					.isInstanceOf(PersonNotFoundException.class).hasMessageContaining("404 User Not Found");

			// a handle of the id that GitLab's API v3 took is migrated to the iid, through API v4 as v3 is gone
			MigrationService migrations = connector.getMigrationService();
			for (long id : List.of(created.getAttribute(GitLabFields.ID), 424242L)) {
				ArtifactHandle legacy = migrations.newArtifactHandleBuilder(repository, new Schema(List.of(
						GitLabLegacyArtifactHandleSchema.ID, GitLabLegacyArtifactHandleSchema.PROJECT,
						GitLabLegacyArtifactHandleSchema.TYPE)))
						.setAttribute(GitLabLegacyArtifactHandleSchema.ID, id)
						.setAttribute(GitLabLegacyArtifactHandleSchema.PROJECT, checkout)
						.setAttribute(GitLabLegacyArtifactHandleSchema.TYPE, GitLabListArtifactTypesOperation.ISSUE)
						.create();
				EntityMigration<ArtifactHandle> migration = migrations.newArtifactHandleMigration(repository, legacy);
				assertThat(migration.isMigrationRequired()).isTrue();
				// an id that is no issue's gets a negative iid of its own
				assertThat(migration.migrate().getMigratedEntity().getAttribute(GitLabFieldTemplates.IID))
						.isEqualTo(id == 424242L ? Long.valueOf(-424242L) : handle.getAttribute(GitLabFieldTemplates.IID));
			}
		}
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result);
			}
		});
		return found;
	}

	private static List<PersonHandle> searchPersons(ArtifactService service, Field<?> field, Object value) {
		List<PersonHandle> found = new ArrayList<>();
		service.searchPerson(service.newPersonSearchScopeBuilder().create(), field, value, new PersonHandleVisitor() {
			@Override
			public boolean accept(PersonHandle person) {
				return found.add(person);
			}
		});
		return found;
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String token) {
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(GitLabAuthenticationSchema.TOKEN, token);
		return bare.copy().authenticationSettings(settings.create()).create();
	}
}
