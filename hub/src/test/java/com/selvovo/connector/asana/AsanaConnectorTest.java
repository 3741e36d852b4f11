package com.selvovo.connector.asana;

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
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.asana.repository.AsanaAuthenticationSchema;
import com.selvovo.connector.asana.schema.AsanaArtifactSchemaScope;
import com.selvovo.connector.asana.schema.AsanaFieldTemplates;
import com.selvovo.connector.asana.schema.AsanaHtmlMarkupLanguageProvider;
import com.selvovo.connector.asana.schema.AsanaTaskFields;
import com.selvovo.connector.asana.search.AsanaPersonSearchScopeSchema;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.asana.AsanaServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Asana connector's job run through the SDK against the stand-in of Asana's REST API: tasks of the "Engineering"
 * workspace, its projects, sections, tags, custom fields and users.
 */
class AsanaConnectorTest {

	private static final String KIND = "com.selvovo.connector.asana";
	private static final String USER = "pat.morgan@example.com";
	/**
	 * This is the only token the server accepts for USER; "0/wrong-token" below is refused.
	 */
	private static final String SECRET = "1/1201:0f1e2d3c4b5a";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new AsanaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = engineeringTasks(service);
			Schema schema = service.getArtifactSchema(scope);
			Schema creation = service.getArtifactCreationSchema(scope);
			Field<ValueWithLabel> priority = field(schema, "Priority");
			Field<List<ValueWithLabel>> platforms = field(schema, "Platforms");
			// Platforms is in the read schema but not the creation schema, so it is set only on
			// the update.
			assertThat(creation.getFields()).extracting(Field::getLabel).contains("Estimate", "Customer", "Priority")
					.doesNotContain("Platforms");
			PersonSearchScope people = people(service, scope);
			// The lookup e-mail differs in case from the stored lower-case one checked near the
			// end, and still finds the person.
			PersonHandle robin = service.retrievePersonHandle(people,
					service.getPersonSchema().getFieldChecked(PersonFields.EMAIL), "Robin.Ortega@example.com");

			ArtifactWorkingCopy copy = newTask(connector, repository, service, scope, "Ship the sync");
			// The description is in Asana's HTML media type, wrapped in <body>, and comes back
			// unchanged.
			copy.setAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION, RichText.create(
					"<body>First <strong>draft</strong></body>", AsanaHtmlMarkupLanguageProvider.MEDIA_TYPE_ASANA_HTML));
			copy.setAttribute(ArtifactFields.DUE, new Date(1767225600000L));
			copy.setAttribute(ArtifactFields.ASSIGNEE, robin);
			// LIKED set on creation reads back as NUM_LIKES 1.
			copy.setAttribute(AsanaTaskFields.LIKED, true);
			copy.setAttribute(field(creation, "Estimate"), 2.5);
			copy.setAttribute(field(creation, "Customer"), "ACME");
			copy.setAttribute(field(creation, "Priority"), option(service, copy, field(creation, "Priority"), "High"));
			copy.setAttribute(AsanaTaskFields.TAGS, List.of(ValueWithLabel.create("release", "release")));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact task = service.retrieveArtifact(handle);
			// The formatted id is "task:" followed by the gid; "task:9999999" in the second test
			// follows the same form.
			assertThat(task.getAttribute(ArtifactFields.FORMATTED_ID))
					.isEqualTo("task:" + handle.getAttribute(AsanaFieldTemplates.GID));
			assertThat(task.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Ship the sync");
			assertThat(task.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent())
					.isEqualTo("<body>First <strong>draft</strong></body>");
			assertThat(task.getAttribute(ArtifactFields.DUE)).isEqualTo(new Date(1767225600000L));
			assertThat(task.getAttribute(ArtifactFields.ASSIGNEE)).isEqualTo(robin);
			assertThat(task.getAttribute(AsanaTaskFields.NUM_LIKES)).isEqualTo(1L);
			assertThat(task.getAttribute(AsanaTaskFields.TAGS)).extracting(ValueWithLabel::getLabel).containsExactly("release");
			assertThat(task.<Double> getAttribute(field(schema, "Estimate"))).isEqualTo(2.5);
			assertThat(task.<String> getAttribute(field(schema, "Customer"))).isEqualTo("ACME");
			assertThat(task.getAttribute(priority).getLabel()).isEqualTo("High");
			// Projects and sections read as "project/section". A task created only in "Platform"
			// is shown in its "Backlog" section.
			assertThat(task.getAttribute(AsanaFieldTemplates.PROJECTS_AND_SECTIONS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("Platform/Backlog");

			ArtifactWorkingCopy child = newTask(connector, repository, service, scope, "Write the release notes");
			// Only the child names its parent; the parent's SUBTASKS is checked later to list the
			// child.
			child.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(handle));
			ArtifactHandle childHandle = service.createArtifact(child.toDelta());

			ArtifactWorkingCopy change = task.createWorkingCopy();
			Field<List<ValueWithLabel>> sections = schema.getFieldChecked(AsanaFieldTemplates.PROJECTS_AND_SECTIONS);
			change.setAttribute(ArtifactFields.SUMMARY, "Ship the sync to everyone");
			change.setAttribute(AsanaTaskFields.COMPLETED, true);
			change.setAttribute(priority, option(service, change, priority, "Medium"));
			change.setAttribute(platforms, List.of(option(service, change, platforms, "Web")));
			// Sections of two projects are set together and both read back, in any order.
			change.setAttribute(sections, List.of(option(service, change, sections, "Platform/In progress"),
					option(service, change, sections, "Website/Untitled section")));
			change.setAttribute(AsanaTaskFields.FOLLOWERS, List.of(robin));
			change.setAttribute(AsanaTaskFields.TAGS, List.of(option(service, change, AsanaTaskFields.TAGS, "urgent")));
			// The comment rides on the same update as the field changes.
			change.addComment(service.newCommentBuilder(change).setAttribute(CommentFields.CONTENT, RichText.create(
					"<body>Ready for <em>review</em></body>", AsanaHtmlMarkupLanguageProvider.MEDIA_TYPE_ASANA_HTML))
					.create());
			service.updateArtifact(change.toDelta());

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Ship the sync to everyone");
			assertThat(updated.getAttribute(AsanaTaskFields.COMPLETED)).isTrue();
			// Setting Asana's own completed flag fills in the generic COMPLETED value.
			assertThat(updated.getAttribute(ArtifactFields.COMPLETED)).isNotNull();
			// Unlike the Innovator test, the modification time must strictly increase.
			assertThat(updated.getAttribute(ArtifactFields.MODIFIED)).isAfter(task.getAttribute(ArtifactFields.MODIFIED));
			assertThat(updated.getAttribute(priority).getLabel()).isEqualTo("Medium");
			assertThat(updated.getAttribute(platforms)).extracting(ValueWithLabel::getLabel).containsExactly("Web");
			assertThat(updated.getAttribute(sections)).extracting(ValueWithLabel::getLabel)
					.containsExactlyInAnyOrder("Platform/In progress", "Website/Untitled section");
			assertThat(updated.getAttribute(AsanaTaskFields.FOLLOWERS)).containsExactly(robin);
			assertThat(updated.getAttribute(AsanaTaskFields.TAGS)).extracting(ValueWithLabel::getLabel).containsExactly("urgent");
			assertThat(updated.getAttribute(AsanaTaskFields.SUBTASKS))
					.extracting(link -> link.getTarget().getAttribute(AsanaFieldTemplates.GID))
					.containsExactly(childHandle.getAttribute(AsanaFieldTemplates.GID));
			List<Comment> comments = updated.getAttribute(ArtifactFields.COMMENTS);
			// The user's comment is the only non-synthetic one. The synthetic ones render activity
			// such as the assignment.
			assertThat(comments).filteredOn(comment -> !comment.getAttribute(CommentFields.SYNTHETIC)).singleElement()
					.satisfies(comment -> assertThat(comment.getAttribute(CommentFields.CONTENT).getContent())
							.isEqualTo("<body>Ready for <em>review</em></body>"));
			assertThat(comments).filteredOn(comment -> comment.getAttribute(CommentFields.SYNTHETIC))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.contains("<body>assigned to Robin Ortega</body>");
			assertThat(service.retrieveArtifact(childHandle).getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget()
					.getAttribute(AsanaFieldTemplates.GID)).isEqualTo(handle.getAttribute(AsanaFieldTemplates.GID));

			List<PartialArtifact> changed = search(service, changeSearch(service, scope));
			// startsWith, because other tasks may follow: the updated task first, then its child.
			assertThat(changed).extracting(PartialArtifact::toHandle).startsWith(handle, childHandle);
			assertThat(changed.get(0).getRevision()).isEqualTo(updated.getRevision());
			SearchDefinition byId = service.getSearchDefinition(StandardSearchType.FORMATTED_ID);
			byId.setAttribute(ArtifactFields.FORMATTED_ID, updated.getAttribute(ArtifactFields.FORMATTED_ID));
			assertThat(search(service, byId)).extracting(PartialArtifact::toHandle).containsExactly(handle);

			byte[] content = "minutes of the kick-off".getBytes(StandardCharsets.UTF_8);
			// The attachment is given only a filename; its creator is filled in on reading.
			service.createAttachment(handle,
					service.newAttachmentBuilder(change).setAttribute(AttachmentFields.FILENAME, "minutes.txt").create(),
					source(content));
			List<Attachment> attachments = service.retrieveArtifact(handle).getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).singleElement().satisfies(attachment -> {
				assertThat(attachment.getFilename()).isEqualTo("minutes.txt");
				assertThat(attachment.getAttribute(AttachmentFields.CREATOR)).isNotNull();
			});
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			Person person = service.retrievePerson(robin);
			assertThat(person.getAttribute(PersonFields.EMAIL)).isEqualTo("robin.ortega@example.com");
			assertThat(person.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo("Robin Ortega");
			// A lookup by ID returns a handle equal to the one found by e-mail.
			assertThat(service.retrievePersonHandle(people, service.getPersonSchema().getFieldChecked(PersonFields.ID),
					robin.getAttribute(PersonFields.ID))).isEqualTo(robin);

			ArtifactRepository refused = repository(connector, run.url(), "0/wrong-token");
			assertThat(connector.getRepositoryService(refused).validate().isError()).isTrue();
			// With a refused token, validate reports an error, and service calls throw with "Not
			// Authorized".
			assertThatThrownBy(() -> connector.getArtifactService(refused).retrieveArtifact(handle))
					.isInstanceOf(AuthenticationFailedException.class).hasMessageContaining("Not Authorized");
		}
	}

	/**
	 * Asana's errors as the response processor and the searches take them: missing tasks, persons and parents, and
	 * users of another workspace.
	 */
	@Test
	void reportsWhatAsanaDoesNotHaveAsTheSdkExpects() {
		try (StandInRun run = StandInRun.start(new AsanaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = engineeringTasks(service);
			// This handle has a gid that does not exist; its type comes from the scope's resource
			// type.
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(AsanaFieldTemplates.GID, "9999999")
					.setAttribute(ArtifactFields.TYPE, scope.getAttribute(AsanaArtifactSchemaScope.RESOURCE_TYPE)).create();

			// The message is the resource type followed by Asana's error text.
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("task: Not a recognized ID: 9999999");
			SearchDefinition byId = service.getSearchDefinition(StandardSearchType.FORMATTED_ID);
			byId.setAttribute(ArtifactFields.FORMATTED_ID, "task:9999999");
			// The same id through search gives no hits rather than an exception.
			assertThat(search(service, byId)).isEmpty();

			ArtifactWorkingCopy orphan = newTask(connector, repository, service, scope, "Orphan");
			orphan.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(missing));
			// An unknown parent is reported as a missing linked artifact, naming "parent".
			assertThatThrownBy(() -> service.createArtifact(orphan.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class).hasMessageContaining("parent: Not a recognized ID");

			// The copy is built on the read schema with only a GID and a summary. A gid that is
			// not a number fails as not found with "Not a Long".
			ArtifactWorkingCopy malformed = new ArtifactWorkingCopy(service.getArtifactSchema(scope), scope,
					connector.getArtifactHandleSchema(), repository.toHandle());
			malformed.setAttribute(AsanaFieldTemplates.GID, "not-a-gid");
			malformed.setAttribute(ArtifactFields.SUMMARY, "Renamed");
			assertThatThrownBy(() -> service.updateArtifact(malformed.toDelta()))
					.isInstanceOf(ArtifactNotFoundException.class).hasMessageContaining("task: Not a Long");

			PersonSearchScope people = people(service, scope);
			Field<?> personId = service.getPersonSchema().getFieldChecked(PersonFields.ID);
			assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder().id("9999999").create()))
					.isInstanceOf(PersonNotFoundException.class).hasMessageContaining("user: Not a recognized ID");
			// "robin" matches no id, so the lookup throws instead of returning null.
			assertThatThrownBy(() -> service.retrievePersonHandle(people, personId, "robin"))
					.isInstanceOf(PersonNotFoundException.class);
			// workspace() sets the attribute on the same scope object, so scope names Marketing
			// from here on.
			PersonHandle sam = service.retrievePersonHandle(people(service, workspace(service, scope, "Marketing")),
					service.getPersonSchema().getFieldChecked(PersonFields.DISPLAY_NAME), "Sam Lee");
			assertThat(sam).isNotNull();
			// Sam is in Marketing. In the Engineering search scope, both the ID and the
			// display-name lookups return null rather than throwing.
			assertThat(service.retrievePersonHandle(people, personId, sam.getAttribute(PersonFields.ID))).isNull();
			assertThat(service.retrievePersonHandle(people,
					service.getPersonSchema().getFieldChecked(PersonFields.DISPLAY_NAME), "Sam Lee")).isNull();
		}
	}

	/**
	 * The change search reads pages of 100 tasks, newest first, each next page before the last task's modification
	 * time (a stand-in started apart may hold older tasks of the other tests too).
	 */
	@Test
	void changeSearchPagesThroughMoreThanAHundredTasks() {
		try (StandInRun run = StandInRun.start(new AsanaServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = engineeringTasks(service);
			List<ArtifactHandle> created = new ArrayList<>();
			// 130 tasks exceed one page of 100. Inserting at index 0 leaves created newest first,
			// for example created[0] is "Task 129".
			for (int i = 0; i < 130; i++) {
				created.add(0, service.createArtifact(newTask(connector, repository, service, scope, "Task " + i).toDelta()));
			}

			// startsWith the whole list together with doesNotHaveDuplicates checks that paging by
			// modification time neither skips nor repeats tasks at the page edge.
			assertThat(search(service, changeSearch(service, scope))).extracting(PartialArtifact::toHandle)
					.startsWith(created.toArray(new ArtifactHandle[0])).doesNotHaveDuplicates();
		}
	}

	private static ArtifactSchemaScope engineeringTasks(ArtifactService service) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		// The resource type is picked by id "task", and the workspace by label.
		scope.setAttribute(AsanaArtifactSchemaScope.RESOURCE_TYPE,
				service.listOptions(scope, AsanaArtifactSchemaScope.RESOURCE_TYPE).getValueByIdChecked("task"));
		return workspace(service, scope, "Engineering");
	}

	private static ArtifactSchemaScope workspace(ArtifactService service, ArtifactSchemaScope scope, String name) {
		scope.setAttribute(AsanaArtifactSchemaScope.WORKSPACE,
				service.listOptions(scope, AsanaArtifactSchemaScope.WORKSPACE).getUniqueValueByLabelChecked(name));
		return scope;
	}

	private static PersonSearchScope people(ArtifactService service, ArtifactSchemaScope scope) {
		return service.newPersonSearchScopeBuilder().setAttribute(AsanaPersonSearchScopeSchema.WORKSPACE,
				scope.getAttribute(AsanaArtifactSchemaScope.WORKSPACE)).create();
	}

	/**
	 * A new task of the creation schema in the "Platform" project.
	 */
	private static ArtifactWorkingCopy newTask(ArtifactConnector connector, ArtifactRepository repository,
			ArtifactService service, ArtifactSchemaScope scope, String name) {
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				connector.getArtifactHandleSchema(), repository.toHandle());
		Field<List<ValueWithLabel>> projects = copy.getSchema().getFieldChecked(AsanaFieldTemplates.PROJECTS);
		// Every new task goes into the "Platform" project, which the read side shows as
		// "Platform/Backlog".
		copy.setAttribute(projects, List.of(option(service, copy, projects, "Platform")));
		copy.setAttribute(ArtifactFields.SUMMARY, name);
		return copy;
	}

	private static SearchDefinition changeSearch(ArtifactService service, ArtifactSchemaScope scope) {
		// The change search needs both workspace and resource type from the scope.
		SearchDefinition changes = service.getSearchDefinition(StandardSearchType.COLLECTION);
		changes.setAttribute(AsanaFieldTemplates.WORKSPACE, scope.getAttribute(AsanaArtifactSchemaScope.WORKSPACE));
		changes.setAttribute(ArtifactFields.TYPE, scope.getAttribute(AsanaArtifactSchemaScope.RESOURCE_TYPE));
		return changes;
	}

	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String label) {
		// Options are listed against the copy's current state and picked by label.
		return service.listOptions(copy.toArtifact(), field).getUniqueValueByLabelChecked(label);
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every hit is kept in arrival order.
				return found.add(result);
			}
		});
		return found;
	}

	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				// Each call opens a new stream over the same bytes.
				return new ByteArrayInputStream(content);
			}
		};
	}

	private static ContentSink sink(OutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				return out;
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		// A missing label fails here with NoSuchElementException.
		return (Field<T>) schema.getFields().stream().filter(field -> label.equals(field.getLabel())).findFirst()
				.orElseThrow();
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String token) {
		// The settings builder needs a repository, so a bare one on the same location is built
		// first. The real repository then carries the token settings.
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(
				ArtifactRepository.builder(connector).location(url).create(), authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(AsanaAuthenticationSchema.TOKEN, token);
		return ArtifactRepository.builder(connector).location(url).authenticationSettings(settings.create()).create();
	}
}
