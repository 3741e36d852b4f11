package com.selvovo.connector.atlassian.jiraalign;

import static org.assertj.core.api.Assertions.assertThat;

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
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.atlassian.jiraalign.person.JiraAlignPersonSchema;
import com.selvovo.connector.atlassian.jiraalign.repository.JiraAlignApiKeyAuthenticationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactHandleSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignArtifactSchemaScope;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignEpicArtifactSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignEpicCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFeatureCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFields;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignTaskCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignThemeCreationSchema;
import com.selvovo.connector.atlassian.jiraalign.search.JiraAlignFormattedIdSearchDefinition;
import com.selvovo.connector.atlassian.jiraalign.search.JiraAlignListSearchTypesOperation;
import com.selvovo.connector.atlassian.jiraalign.search.JiraAlignProgramSearchDefinition;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.jiraalign.JiraalignServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Jira Align connector's job against the stand-in of its tool: repository, schema, features and stories with
 * their links, the searches by type, formatted id and program, and persons.
 */
class JiraAlignConnectorTest {

	private static final String KIND = "com.selvovo.connector.atlassian.jiraalign";

	private static final String USER = "sam@example.com";

	private static final String SECRET = "align-token-5b1e";

	@Test
	void runsTheJobAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new JiraalignServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			assertThat(metadata.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("10.120.2 Build 4711");

			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			assertThat(service.listOptions(scope, JiraAlignArtifactSchemaScope.TYPE).toList())
					.extracting(ValueWithLabel::getLabel).contains("Feature", "Story", "Capability");
			scope.setAttribute(JiraAlignArtifactSchemaScope.TYPE, JiraAlignTypes.FEATURE.toValueWithLabel());
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFieldByIdentity("programId")).isEqualTo(JiraAlignFields.PROGRAM);
			assertThat(schema.getFieldByIdentity("createDate")).isNotNull();

			PersonSearchScope people = service.newPersonSearchScopeBuilder().create();
			PersonHandle ada = service.retrievePersonHandle(people, JiraAlignPersonSchema.EMAIL, "Ada@Example.com");
			Person adaPerson = service.retrievePerson(ada);
			assertThat(adaPerson.getAttribute(JiraAlignPersonSchema.DISPLAY_NAME)).isEqualTo("Ada Lovelace");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			ContainerLink program = containers(service, copy, JiraAlignFields.PROGRAM, "Mobile Program");
			copy.setAttribute(JiraAlignFields.SUMMARY, "Card expiry reminder");
			copy.setAttribute(JiraAlignFields.DESCRIPTION, "Remind before a card expires");
			copy.setAttribute(JiraAlignFields.STATE_VOLATILE, option(service, copy, JiraAlignFields.STATE_VOLATILE,
					"Ready To Start"));
			copy.setAttribute(JiraAlignFeatureCreationSchema.FEATURE_TYPE,
					option(service, copy, JiraAlignFeatureCreationSchema.FEATURE_TYPE, "Enabler"));
			copy.setAttribute(JiraAlignFeatureCreationSchema.PRIORITY,
					option(service, copy, JiraAlignFeatureCreationSchema.PRIORITY, "High"));
			copy.setAttribute(JiraAlignFields.PROGRAM, program);
			copy.setAttribute(JiraAlignFields.RELEASE, option(service, copy, JiraAlignFields.RELEASE, "PI 2"));
			copy.setAttribute(JiraAlignFields.RELEASE_VEHICLES,
					List.of(option(service, copy, JiraAlignFields.RELEASE_VEHICLES, "Spring Release")));
			copy.setAttribute(JiraAlignFields.OWNER, ada);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(JiraAlignFields.SUMMARY)).isEqualTo("Card expiry reminder");
			assertThat(created.getAttribute(JiraAlignFields.STATE_VOLATILE).getLabel()).isEqualTo("Ready To Start");
			assertThat(created.getAttribute(JiraAlignFeatureCreationSchema.PRIORITY).getLabel()).isEqualTo("High");
			assertThat(created.getAttribute(JiraAlignFields.PROGRAM)).isEqualTo(program);
			assertThat(created.getAttribute(JiraAlignFields.RELEASE).getLabel()).isEqualTo("PI 2");
			assertThat(created.getAttribute(JiraAlignFields.RELEASE_VEHICLES)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Spring Release");
			assertThat(created.getAttribute(JiraAlignFields.OWNER)).isEqualTo(ada);
			assertThat(created.getAttribute(JiraAlignArtifactSchema.CREATOR)).isNotNull();
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString()).isEqualTo(
					run.url() + "/requestgrid?RequestID=" + handle.getAttribute(JiraAlignArtifactHandleSchema.ID));

			ArtifactWorkingCopy change = created.createWorkingCopy();
			change.setAttribute(JiraAlignFields.SUMMARY, "Card expiry reminder by mail");
			change.setAttribute(JiraAlignFields.STATE_VOLATILE,
					option(service, change, JiraAlignFields.STATE_VOLATILE, "In Progress"));
			service.updateArtifact(change.toDelta());
			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(JiraAlignFields.SUMMARY)).isEqualTo("Card expiry reminder by mail");
			assertThat(updated.getAttribute(JiraAlignFields.STATE_VOLATILE).getLabel()).isEqualTo("In Progress");
			assertThat(updated.getRevision()).isNotEqualTo(created.getRevision());

			SearchDefinition byType = service.getSearchDefinition(JiraAlignListSearchTypesOperation.ARTIFACT_TYPE);
			byType.setAttribute(JiraAlignArtifactSchemaScope.TYPE, JiraAlignTypes.FEATURE.toValueWithLabel());
			List<PartialArtifact> found = search(service, byType);
			assertThat(found).hasSizeGreaterThan(1);
			assertThat(found.get(0).toHandle()).isEqualTo(handle);
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getRevision());

			SearchDefinition byId = service.getSearchDefinition(JiraAlignListSearchTypesOperation.FORMATTED_ID);
			byId.setAttribute(JiraAlignFormattedIdSearchDefinition.TYPE, JiraAlignTypes.FEATURE.toValueWithLabel());
			byId.setAttribute(JiraAlignFormattedIdSearchDefinition.FORMATTED_ID,
					handle.getAttribute(JiraAlignArtifactHandleSchema.ID));
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			SearchDefinition byProgram = service
					.getSearchDefinition(JiraAlignListSearchTypesOperation.PROGRAM_SEARCH_SMALL_SET_OPTIMIZED);
			byProgram.setAttribute(JiraAlignProgramSearchDefinition.SEARCH_TYPE,
					JiraAlignTypes.FEATURE.toValueWithLabel());
			byProgram.setAttribute(JiraAlignProgramSearchDefinition.SEARCH_PROGRAM_IDS, "11, 12");
			assertThat(search(service, byProgram)).extracting(PartialArtifact::toHandle).contains(handle);

			ArtifactSchemaScope storyScope = service.getArtifactSchemaScope();
			storyScope.setAttribute(JiraAlignArtifactSchemaScope.TYPE, JiraAlignTypes.STORY.toValueWithLabel());
			ArtifactWorkingCopy story = service.newArtifactWorkingCopy(storyScope);
			Schema storySchema = story.getSchema();
			Field<ArtifactLink> parent = storySchema.getField(ArtifactFields.PARENT_ARTIFACT);
			story.setAttribute(storySchema.getField(ArtifactFields.SUMMARY), "Mail the reminder");
			story.setAttribute(JiraAlignFields.PROGRAM, program);
			story.setAttribute(JiraAlignFields.TEAM, option(service, story, JiraAlignFields.TEAM, "Rockets"));
			story.setAttribute(parent, ArtifactLink.create(handle));
			ArtifactHandle storyHandle = service.createArtifact(story.toDelta());
			Artifact storyArtifact = service.retrieveArtifact(storyHandle);
			assertThat(storyArtifact.getAttribute(parent).getTarget()).isEqualTo(handle);
			assertThat(storyArtifact.getAttribute(JiraAlignFields.TEAM).getLabel()).isEqualTo("Rockets");

			ArtifactSchemaScope taskScope = service.getArtifactSchemaScope();
			taskScope.setAttribute(JiraAlignArtifactSchemaScope.TYPE, JiraAlignTypes.TASK.toValueWithLabel());
			ArtifactWorkingCopy task = service.newArtifactWorkingCopy(taskScope);
			task.setAttribute(JiraAlignTaskCreationSchema.STORY_LINK, ArtifactLink.create(storyHandle));
			task.setAttribute(JiraAlignFields.SUMMARY, "Write the mail template");
			task.setAttribute(JiraAlignTaskCreationSchema.EFFORT, 3.5);
			task.setAttribute(JiraAlignTaskCreationSchema.IS_BLOCKED, true);
			task.setAttribute(JiraAlignFields.STATE, option(service, task, JiraAlignFields.STATE, "In Progress"));
			Artifact taskArtifact = service.retrieveArtifact(service.createArtifact(task.toDelta()));
			assertThat(taskArtifact.getAttribute(JiraAlignTaskCreationSchema.STORY_LINK).getTarget())
					.isEqualTo(storyHandle);
			assertThat(taskArtifact.getAttribute(JiraAlignTaskCreationSchema.EFFORT)).isEqualTo(3.5);
			assertThat(taskArtifact.getAttribute(JiraAlignTaskCreationSchema.IS_BLOCKED)).isTrue();
			assertThat(taskArtifact.getAttribute(JiraAlignFields.STATE).getLabel()).isEqualTo("In Progress");

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong-token"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getMessages()).singleElement().satisfies(message -> {
				assertThat(message.getMessage()).contains("401");
				assertThat(message.getFields()).containsExactly(JiraAlignApiKeyAuthenticationSchema.API_TOKEN);
			});
		}
	}

	/**
	 * Values that the connector reads its own way: an epic's releases are all the tool's releases, a theme's those of
	 * its programs (two fields of one identity, each with its own options), and a feature's acceptance criteria,
	 * fetched apart, become one text with their statuses named.
	 */
	@Test
	void readsReleasesByTypeAndAcceptanceCriteria() {
		try (StandInRun run = StandInRun.start(new JiraalignServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));

			ArtifactWorkingCopy epic = newCopy(service, JiraAlignTypes.EPIC);
			epic.setAttribute(JiraAlignFields.SUMMARY, "Wallet");
			epic.setAttribute(JiraAlignFields.PROGRAM,
					containers(service, epic, JiraAlignFields.PROGRAM, "Mobile Program"));
			assertThat(service.listOptions(epic, JiraAlignEpicCreationSchema.RELEASES).toList())
					.extracting(ValueWithLabel::getLabel).containsExactly("PI 1", "PI 2", "Web PI");
			epic.setAttribute(JiraAlignEpicCreationSchema.RELEASES,
					List.of(option(service, epic, JiraAlignEpicCreationSchema.RELEASES, "Web PI")));
			Artifact createdEpic = service.retrieveArtifact(service.createArtifact(epic.toDelta()));
			assertThat(createdEpic.getAttribute(JiraAlignEpicCreationSchema.RELEASES))
					.extracting(ValueWithLabel::getLabel).containsExactly("Web PI");
			assertThat(createdEpic.getAttribute(JiraAlignEpicArtifactSchema.THEME)).isNull();

			ArtifactWorkingCopy theme = newCopy(service, JiraAlignTypes.THEME);
			theme.setAttribute(JiraAlignFields.SUMMARY, "Payments");
			theme.setAttribute(JiraAlignThemeCreationSchema.PROGRAMS,
					List.of(containers(service, theme, JiraAlignThemeCreationSchema.PROGRAMS, "Web Program")));
			assertThat(service.listOptions(theme, JiraAlignThemeCreationSchema.RELEASES).toList())
					.extracting(ValueWithLabel::getLabel).containsExactly("PI 2", "Web PI");

			SearchDefinition features = service.getSearchDefinition(JiraAlignListSearchTypesOperation.ARTIFACT_TYPE);
			features.setAttribute(JiraAlignArtifactSchemaScope.TYPE, JiraAlignTypes.FEATURE.toValueWithLabel());
			Artifact seeded = service.retrieveArtifact(search(service, features).stream()
					.filter(found -> "Saved cards".equals(found.getAttribute(ArtifactFields.SUMMARY))).findFirst()
					.orElseThrow().toHandle());
			assertThat(seeded.getAttribute(JiraAlignFields.ACCEPTANCE_CRITERIA))
					.isEqualTo("Cards are stored encrypted\nStatus: Passed\nNotes: Checked by security\n\n"
							+ "A stored card can be removed\nStatus: Not Started\n\n");
		}
	}

	/**
	 * A new epic keeps the theme chosen for it; no theme is only the default.
	 */
	@Test
	void keepsTheThemeChosenForANewEpic() {
		try (StandInRun run = StandInRun.start(new JiraalignServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactWorkingCopy theme = newCopy(service, JiraAlignTypes.THEME);
			theme.setAttribute(JiraAlignFields.SUMMARY, "Mobile payments");
			theme.setAttribute(JiraAlignThemeCreationSchema.PROGRAMS,
					List.of(containers(service, theme, JiraAlignThemeCreationSchema.PROGRAMS, "Mobile Program")));
			ArtifactHandle payments = service.createArtifact(theme.toDelta());

			ArtifactWorkingCopy epic = newCopy(service, JiraAlignTypes.EPIC);
			epic.setAttribute(JiraAlignFields.SUMMARY, "Wallet");
			epic.setAttribute(JiraAlignFields.PROGRAM,
					containers(service, epic, JiraAlignFields.PROGRAM, "Mobile Program"));
			epic.setAttribute(JiraAlignEpicArtifactSchema.THEME, ArtifactLink.create(payments));
			Artifact createdEpic = service.retrieveArtifact(service.createArtifact(epic.toDelta()));
			assertThat(createdEpic.getAttribute(JiraAlignEpicArtifactSchema.THEME).getTarget()
					.getAttribute(JiraAlignArtifactHandleSchema.ID))
					.isEqualTo(payments.getAttribute(JiraAlignArtifactHandleSchema.ID));
		}
	}

	private static ArtifactWorkingCopy newCopy(ArtifactService service, JiraAlignTypes type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(JiraAlignArtifactSchemaScope.TYPE, type.toValueWithLabel());
		return service.newArtifactWorkingCopy(scope);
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

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String token) {
		Authenticator authenticator = connector.getDefaultAuthenticator();
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url).create();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(JiraAlignApiKeyAuthenticationSchema.API_TOKEN, token);
		return ArtifactRepository.builder(connector).location(url).authenticationSettings(settings.create()).create();
	}

	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String label) {
		return service.listOptions(copy, field).getUniqueValueByLabelChecked(label);
	}

	private static ContainerLink containers(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String summary) {
		return service.listContainers(copy, field).stream().filter(c -> summary.equals(c.getSummary())).findFirst()
				.orElseThrow();
	}
}
