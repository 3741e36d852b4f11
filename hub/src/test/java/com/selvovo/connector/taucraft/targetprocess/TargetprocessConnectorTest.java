package com.selvovo.connector.taucraft.targetprocess;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactHandleSchema;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessArtifactSchemaScope;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessPersonSchema;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessSearchFields;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.targetprocess.TargetprocessServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Targetprocess connector's job run through the SDK against the stand-in of the tool.
 */
class TargetprocessConnectorTest {

	private static final String KIND = "com.selvovo.connector.taucraft.targetprocess";

	private static final String USER = "admin";

	private static final String SECRET = "tp-secret";

	@Test
	@SuppressWarnings("unchecked")
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new TargetprocessServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = scope(service, "UserStory");
			// The type option carries its collection path as a property, and the test pins it to
			// the plural "UserStories" for the "UserStory" type.
			assertThat(scope.getAttribute(TargetprocessArtifactSchemaScope.TYPE).getProperty("TYPE_PATH"))
					.isEqualTo("UserStories");
			Schema schema = service.getArtifactSchema(scope);
			Field<ValueWithLabel> project = schema.getFieldChecked(ArtifactFields.PROJECT);
			Field<ValueWithLabel> risk = (Field<ValueWithLabel>) field(schema, "Risk");
			Field<List<ArtifactLink>> dependencies = (Field<List<ArtifactLink>>) field(schema, "Outbound Dependency");
			// Fields that can only change after creation, such as the modify date and outbound
			// dependencies, must stay out of the creation schema. That is why the dependency is
			// set in the update below rather than here.
			assertThat(service.getArtifactCreationSchema(scope).getFields()).extracting(Field::getLabel)
					.contains("Name", "Project", "Risk").doesNotContain("ModifyDate", "Outbound Dependency");

			// Built from the creation schema, so this copy holds only the fields that can be set
			// on creation.
			ArtifactWorkingCopy copy = newArtifact(service, scope);
			copy.setAttribute(ArtifactFields.SUMMARY, "Sign in with a passkey");
			copy.setAttribute(project, option(service, copy, project, "Mobile App"));
			copy.setAttribute(risk, option(service, copy, risk, "High"));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// The second story serves as the target of the dependency link and as the second
			// search result.
			ArtifactWorkingCopy other = newArtifact(service, scope);
			other.setAttribute(ArtifactFields.SUMMARY, "Passkey enrolment");
			other.setAttribute(project, option(service, other, project, "Mobile App"));
			ArtifactHandle otherHandle = service.createArtifact(other.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Sign in with a passkey");
			assertThat(created.getAttribute(project).getLabel()).isEqualTo("Mobile App");
			// No status was set on creation, so "Open" is what a new story starts with.
			assertThat(created.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("Open");
			assertThat(created.getAttribute(risk).getLabel()).isEqualTo("High");
			// The formatted id is the handle's numeric ID as text.
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID))
					.isEqualTo(handle.getAttribute(TargetprocessArtifactHandleSchema.ID).toString());

			PersonHandle anna = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					TargetprocessPersonSchema.USERNAME, "anna");
			Person person = service.retrievePerson(anna);
			assertThat(person.getAttribute(TargetprocessPersonSchema.EMAIL)).isEqualTo("anna.berg@example.com");
			// A last name with an apostrophe that matches nobody yields null rather than an error.
			assertThat(service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					TargetprocessPersonSchema.LAST_NAME, "O'Brien")).isNull();

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Sign in with a passkey or a password");
			update.setAttribute(ArtifactFields.STATUS, option(service, update,
					schema.getFieldChecked(ArtifactFields.STATUS), "In Progress"));
			update.setAttribute(ArtifactFields.ASSIGNEES, List.of(anna));
			update.setAttribute(dependencies, List.of(ArtifactLink.create(otherHandle)));
			// The comment is written as HTML in the connector's comment markup and must read back
			// unchanged below.
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.create("<p>Ready for review</p>",
							TargetprocessMarkupLanguageProvider.TARGETPROCESS_COMMENT_HTML))
					.create());
			// The update goes in first and the attachment second, so the retrieve below sees both.
			service.updateArtifact(update.toDelta());
			// The attachment is not part of the delta. It is created against the handle on its own
			// call.
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "notes.txt").create(), content("passkey notes"));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Sign in with a passkey or a password");
			assertThat(updated.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("In Progress");
			assertThat(updated.getAttribute(ArtifactFields.ASSIGNEES)).singleElement()
					.satisfies(assignee -> assertThat(service.retrievePerson(assignee)
							.getAttribute(TargetprocessPersonSchema.USERNAME)).isEqualTo("anna"));
			assertThat(updated.getAttribute(dependencies)).singleElement()
					.satisfies(link -> assertThat(link.getTarget().getAttribute(TargetprocessArtifactHandleSchema.ID))
							.isEqualTo(otherHandle.getAttribute(TargetprocessArtifactHandleSchema.ID)));
			List<Comment> comments = updated.getAttribute(ArtifactFields.COMMENTS);
			assertThat(comments).singleElement().satisfies(
					comment -> assertThat(comment.getAttribute(CommentFields.CONTENT).getContent())
							.isEqualTo("<p>Ready for review</p>"));
			Attachment attachment = updated.getAttribute(ArtifactFields.ATTACHMENTS).get(0);
			assertThat(attachment.getFilename()).isEqualTo("notes.txt");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachment.toHandle(), new ContentSink() {
				@Override
				public OutputStream openStream() {
					return downloaded;
				}
			});
			assertThat(downloaded.toString(StandardCharsets.UTF_8)).isEqualTo("passkey notes");
			// Any saved change must move the revision on.
			assertThat(updated.getAttribute(ArtifactFields.REVISION))
					.isNotEqualTo(created.getAttribute(ArtifactFields.REVISION));

			// Set in the same order as scope(): process, then type, then project.
			SearchDefinition search = service.getSearchDefinition(TargetprocessConstants.SEARCH_TYPE_PROJECT);
			search.setAttribute(TargetprocessSearchFields.SEARCH_PROCESS,
					option(service, search, TargetprocessSearchFields.SEARCH_PROCESS, "Scrum"));
			search.setAttribute(TargetprocessSearchFields.SEARCH_TYPE,
					option(service, search, TargetprocessSearchFields.SEARCH_TYPE, "UserStory"));
			search.setAttribute(TargetprocessSearchFields.SEARCH_PROJECT,
					option(service, search, TargetprocessSearchFields.SEARCH_PROJECT, "Mobile App"));
			List<PartialArtifact> found = new ArrayList<>();
			service.search(search, new PartialArtifactVisitor() {
				@Override
				public boolean accept(PartialArtifact result) {
					found.add(result);
					return true;
				}
			});
			// Other stories of the project may follow, so only the first two results are pinned,
			// in this order.
			assertThat(found).extracting(result -> result.getAttribute(ArtifactFields.SUMMARY))
					.startsWith("Sign in with a passkey or a password", "Passkey enrolment");
			// A search result carries the same revision as the full artifact, so the two can be
			// compared.
			assertThat(found.get(0).getAttribute(ArtifactFields.REVISION))
					.isEqualTo(updated.getAttribute(ArtifactFields.REVISION));

			// Getting the service with a wrong password does not fail. The refusal comes on the
			// first call as AuthenticationFailedException.
			ArtifactService refused = connector.getArtifactService(repository(connector, run.url(), "wrong"));
			assertThatThrownBy(() -> refused.retrieveArtifact(handle)).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	/**
	 * The connector's own rules: a task takes the project of its story, a removed assignee is deleted by the id of
	 * its assignment and a removed link by the id of its relation, and a custom link to an item that does not exist
	 * is refused before anything is sent.
	 */
	@Test
	@SuppressWarnings("unchecked")
	void keepsTheToolsRulesForTasksAssignmentsAndLinks() {
		try (StandInRun run = StandInRun.start(new TargetprocessServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactSchemaScope storyScope = scope(service, "UserStory");
			Schema schema = service.getArtifactSchema(storyScope);
			Field<ValueWithLabel> project = schema.getFieldChecked(ArtifactFields.PROJECT);
			Field<ArtifactLink> blockedBy = (Field<ArtifactLink>) field(schema, "Blocked By");
			Field<List<ArtifactLink>> blockers = (Field<List<ArtifactLink>>) field(schema, "Inbound Blocker");
			PersonHandle anna = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					TargetprocessPersonSchema.USERNAME, "anna");
			PersonHandle admin = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					TargetprocessPersonSchema.USERNAME, USER);

			ArtifactWorkingCopy blocker = newArtifact(service, storyScope);
			blocker.setAttribute(ArtifactFields.SUMMARY, "Choose an identity provider");
			blocker.setAttribute(project, option(service, blocker, project, "Web Portal"));
			ArtifactHandle blockerHandle = service.createArtifact(blocker.toDelta());
			ArtifactWorkingCopy story = newArtifact(service, storyScope);
			story.setAttribute(ArtifactFields.SUMMARY, "Single sign-on");
			story.setAttribute(project, option(service, story, project, "Web Portal"));
			// Two assignees, so that dropping one below shows only that assignment is deleted.
			story.setAttribute(ArtifactFields.ASSIGNEES, List.of(anna, admin));
			story.setAttribute(blockedBy, ArtifactLink.create(blockerHandle));
			ArtifactHandle storyHandle = service.createArtifact(story.toDelta());

			ArtifactWorkingCopy task = newArtifact(service, scope(service, "Task"));
			task.setAttribute(ArtifactFields.SUMMARY, "Register the client");
			// No project is set on the task. It must take the project of the story it is linked
			// to.
			task.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(storyHandle));
			Artifact createdTask = service.retrieveArtifact(service.createArtifact(task.toDelta()));
			assertThat(createdTask.getAttribute(ArtifactFields.PROJECT).getLabel()).isEqualTo("Web Portal");

			ArtifactWorkingCopy linked = service.retrieveArtifact(storyHandle).createWorkingCopy();
			assertThat(linked.getAttribute(blockedBy).getTarget().getAttribute(TargetprocessArtifactHandleSchema.ID))
					.isEqualTo(blockerHandle.getAttribute(TargetprocessArtifactHandleSchema.ID));
			// The blocker relation is added by an update, after the story exists.
			linked.setAttribute(blockers, List.of(ArtifactLink.create(blockerHandle)));
			service.updateArtifact(linked.toDelta());
			// Read back fresh, so the copy reflects the relation just created. The removal below
			// works from what was read.
			ArtifactWorkingCopy update = service.retrieveArtifact(storyHandle).createWorkingCopy();
			assertThat(update.getAttribute(blockers)).hasSize(1);
			update.setAttribute(ArtifactFields.ASSIGNEES, List.of(admin));
			// An empty list removes every blocker; it does not leave them unchanged.
			update.setAttribute(blockers, List.of());
			service.updateArtifact(update.toDelta());
			Artifact updated = service.retrieveArtifact(storyHandle);
			assertThat(updated.getAttribute(ArtifactFields.ASSIGNEES)).containsExactly(admin);
			assertThat(updated.getAttribute(blockers)).isEmpty();

			ArtifactWorkingCopy missing = updated.createWorkingCopy();
			// No item has ID 999999. The update must be refused with
			// LinkedArtifactNotFoundException before anything is sent.
			missing.setAttribute(blockedBy, ArtifactLink.create(ArtifactHandle.builder(connector, service.getRepository())
					.setAttribute(TargetprocessArtifactHandleSchema.ID, 999999L)
					.setAttribute(TargetprocessArtifactHandleSchema.TYPE, storyScope.getAttribute(TargetprocessArtifactSchemaScope.TYPE))
					.create()));
			assertThatThrownBy(() -> service.updateArtifact(missing.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class);
		}
	}

	/**
	 * Process is set before type, so the type options are listed against a scope that already has
	 * its process.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(TargetprocessArtifactSchemaScope.PROCESS,
				option(service, scope, TargetprocessArtifactSchemaScope.PROCESS, "Scrum"));
		return scope.setAttribute(TargetprocessArtifactSchemaScope.TYPE,
				option(service, scope, TargetprocessArtifactSchemaScope.TYPE, type));
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret).create();
	}

	/**
	 * A new artifact of the scope with the fields that can be set on creation.
	 */
	private static ArtifactWorkingCopy newArtifact(ArtifactService service, ArtifactSchemaScope scope) {
		return new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				service.getConnector().getArtifactHandleSchema(), service.getRepository().toHandle());
	}

	private static ValueWithLabel option(ArtifactService service, Entity entity, Field<?> field, String label) {
		// The label must match exactly one option.
		return service.listOptions(entity, field).getUniqueValueByLabelChecked(label);
	}

	private static Field<?> field(Schema schema, String label) {
		// The error lists every field of the schema, so a renamed label is easy to spot.
		return schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow(() -> new AssertionError("No field " + label + " in " + schema.getFields()));
	}

	private static ContentSource content(String text) {
		// Each open returns a new stream over the same bytes, so the content can be read more than
		// once.
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}
		};
	}
}
