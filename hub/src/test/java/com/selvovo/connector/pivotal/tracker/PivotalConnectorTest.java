package com.selvovo.connector.pivotal.tracker;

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
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.pivotal.tracker.schema.PivotalArtifactSchemaScope;
import com.selvovo.connector.pivotal.tracker.schema.PivotalCommentSchema;
import com.selvovo.connector.pivotal.tracker.schema.PivotalFields;
import com.selvovo.connector.pivotal.tracker.search.PivotalDefineFormattedIdSearchOperation;
import com.selvovo.connector.pivotal.tracker.search.PivotalDefineRecentlyModifiedSearchOperation;
import com.selvovo.connector.pivotal.tracker.search.PivotalListFullTypeOptionsOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.tracker.TrackerServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Pivotal Tracker connector's job against the stand-in of Tracker's REST API: validation, schema, epics, stories
 * and tasks created, read, changed and found again, comments, attachments and persons.
 */
class PivotalConnectorTest {

	/**
	 * Connector kind id that the registry resolves to the Pivotal Tracker connector.
	 */
	private static final String KIND = "com.selvovo.connector.pivotal.tracker";
	private static final String USER = "tracy";
	private static final String SECRET = "s3cret-pass";

	@Test
	void runsTheJobAgainstTheStandIn() throws Exception {
		try (StandInRun run = StandInRun.start(new TrackerServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope epicScope = scope(service, PivotalListFullTypeOptionsOperation.EPIC_TYPE);
			ValueWithLabel project = epicScope.getAttributeChecked(PivotalArtifactSchemaScope.PROJECT);
			// The project carries its point scale, and the estimate "3" used below is one of its
			// points.
			assertThat(project.getProperty("pointScale")).isEqualTo("0,1,2,3,5,8");
			ArtifactWorkingCopy newEpic = service.newArtifactWorkingCopy(epicScope);
			newEpic.setAttribute(PivotalFields.NAME, "Checkout");
			// The epic's label is given to any story linked to the epic, and taken away again when
			// the link is dropped.
			newEpic.setAttribute(PivotalFields.LABEL, "checkout");
			ArtifactHandle epicHandle = service.createArtifact(newEpic.toDelta());

			ArtifactSchemaScope storyScope = scope(service, PivotalListFullTypeOptionsOperation.STORY_TYPE);
			Schema storySchema = service.getArtifactSchema(storyScope);
			assertThat(storySchema.getFields()).contains(PivotalFields.ESTIMATE, PivotalFields.EPICS,
					PivotalFields.ATTACHMENTS);
			ArtifactWorkingCopy newStory = service.newArtifactWorkingCopy(storyScope);
			newStory.setAttribute(PivotalFields.NAME, "Pay by card");
			newStory.setAttribute(PivotalFields.DESCRIPTION, "As a buyer I pay by card.");
			newStory.setAttribute(PivotalFields.SUBTYPE, option(service, newStory, PivotalFields.SUBTYPE, "feature"));
			newStory.setAttribute(PivotalFields.STATE, option(service, newStory, PivotalFields.STATE, "started"));
			// The estimate option is matched by its id "3", which must be a point of the project's
			// scale.
			newStory.setAttribute(PivotalFields.ESTIMATE, option(service, newStory, PivotalFields.ESTIMATE, "3"));
			newStory.setAttribute(PivotalFields.LABELS,
					List.of(option(service, newStory, PivotalFields.LABELS, "backend")));
			// Linking the story to the epic is what adds the label "checkout" on top of "backend".
			newStory.setAttribute(PivotalFields.EPICS, List.of(ArtifactLink.create(epicHandle)));
			ArtifactHandle storyHandle = service.createArtifact(newStory.toDelta());

			Artifact story = service.retrieveArtifact(storyHandle);
			String storyId = story.getAttributeChecked(PivotalFields.ID);
			// A handle rebuilt from the read story must equal the one createArtifact returned,
			// since handles are compared later on.
			assertThat(story.toHandle()).isEqualTo(storyHandle);
			assertThat(story.getAttribute(PivotalFields.NAME)).isEqualTo("Pay by card");
			assertThat(story.<ValueWithLabel> getAttributeChecked(PivotalFields.STATE).getId()).isEqualTo("started");
			assertThat(story.<ValueWithLabel> getAttributeChecked(PivotalFields.ESTIMATE).getId()).isEqualTo("3");
			assertThat(story.getAttributeChecked(PivotalFields.LABELS)).extracting(ValueWithLabel::getLabel)
					.containsExactlyInAnyOrder("backend", "checkout");
			assertThat(story.getAttributeChecked(PivotalFields.EPICS)).singleElement()
					.satisfies(link -> assertThat(link.getTarget().getAttribute(PivotalFields.HANDLE_ID))
							.isEqualTo(epicHandle.getAttribute(PivotalFields.HANDLE_ID)));
			assertThat(story.<PersonHandle> getAttributeChecked(PivotalFields.REQUESTED_BY)
					.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo(USER);
			// The URL ends with the story id, e.g. .../story/show/<id>.
			assertThat(story.getAttributeChecked(PivotalFields.URL).toString()).endsWith("/story/show/" + storyId);

			ArtifactSchemaScope taskScope = scope(service, PivotalListFullTypeOptionsOperation.TASK_TYPE);
			ArtifactWorkingCopy newTask = service.newArtifactWorkingCopy(taskScope);
			newTask.setAttribute(PivotalFields.TASK_NAME, "Add the card form");
			// The parent is given by a creation-only link field, and the task reads it back as
			// PARENT_STORY_ID.
			newTask.setAttribute(PivotalFields.PARENT_STORY_CREATION, ArtifactLink.create(storyHandle));
			ArtifactHandle taskHandle = service.createArtifact(newTask.toDelta());
			Artifact task = service.retrieveArtifact(taskHandle);
			assertThat(task.getAttribute(PivotalFields.TASK_NAME)).isEqualTo("Add the card form");
			// Completion was never set, so the new task reads as incomplete.
			assertThat(task.getAttribute(PivotalFields.COMPLETE)).isEqualTo(false);
			assertThat(task.getAttribute(PivotalFields.PARENT_STORY_ID)).isEqualTo(storyId);

			Artifact epic = service.retrieveArtifact(epicHandle);
			assertThat(epic.getAttribute(PivotalFields.LABEL)).isEqualTo("checkout");
			// The epic lists the story from its side of the link.
			assertThat(epic.getAttributeChecked(PivotalFields.STORIES)).singleElement()
					.satisfies(link -> assertThat(link.getTarget().getAttribute(PivotalFields.HANDLE_ID))
							.isEqualTo(storyId));

			ArtifactWorkingCopy change = story.createWorkingCopy();
			change.setAttribute(PivotalFields.NAME, "Pay by card or voucher");
			// Moving the story to "accepted" sets IS_ACCEPTED and ACCEPTED_AT.
			change.setAttribute(PivotalFields.STATE, option(service, change, PivotalFields.STATE, "accepted"));
			// An empty list drops every epic link, and with it the epic's label.
			change.setAttribute(PivotalFields.EPICS, List.of());
			change.addComment(service.newCommentBuilder(change)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Voucher too, please.")).create());
			service.updateArtifact(change.toDelta());
			Artifact changed = service.retrieveArtifact(storyHandle);
			assertThat(changed.getAttribute(PivotalFields.NAME)).isEqualTo("Pay by card or voucher");
			assertThat(changed.getAttribute(PivotalFields.IS_ACCEPTED)).isEqualTo(true);
			assertThat(changed.getAttribute(PivotalFields.ACCEPTED_AT)).isNotNull();
			assertThat(changed.getAttributeChecked(PivotalFields.LABELS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("backend");
			assertThat(changed.getAttributeChecked(PivotalFields.EPICS)).isEmpty();
			// Strictly after: the change must move the update time on.
			assertThat(changed.getAttributeChecked(PivotalFields.UPDATED_AT))
					.isAfter(story.getAttributeChecked(PivotalFields.UPDATED_AT));
			// The task made earlier shows up as the story's only task.
			assertThat(changed.getAttributeChecked(PivotalFields.TASKS)).singleElement()
					.satisfies(link -> assertThat(link.getTarget().getAttribute(PivotalFields.HANDLE_ID))
							.isEqualTo(taskHandle.getAttribute(PivotalFields.HANDLE_ID)));
			List<Comment> comments = changed.getAttributeChecked(PivotalFields.COMMENTS);
			assertThat(comments).singleElement().satisfies(comment -> {
				assertThat(comment.getAttributeChecked(PivotalCommentSchema.TEXT).getContent())
						.isEqualTo("Voucher too, please.");
				assertThat(comment.<PersonHandle> getAttributeChecked(PivotalCommentSchema.CREATOR)
						.getAttribute(PersonFields.DISPLAY_NAME)).isEqualTo(USER);
			});

			SearchDefinition recent = service.getSearchDefinition(PivotalConstants.SEARCH_TYPE_RECENTLY_MODIFIED);
			recent.setAttribute(PivotalFields.PROJECT, project);
			recent.setAttribute(PivotalFields.TYPE, PivotalListFullTypeOptionsOperation.STORY_TYPE);
			// Takes the first offered SINCE option, whatever its value.
			recent.setAttribute(PivotalDefineRecentlyModifiedSearchOperation.SINCE,
					service.listOptions(recent, PivotalDefineRecentlyModifiedSearchOperation.SINCE).get(0));
			// Filtered by handle because other stories may match too. The result's revision must
			// equal the one of the full read.
			assertThat(search(service, recent)).filteredOn(result -> result.toHandle().equals(storyHandle))
					.singleElement().satisfies(result -> {
						assertThat(result.getAttribute(PivotalFields.NAME)).isEqualTo("Pay by card or voucher");
						assertThat(result.getRevision()).isEqualTo(changed.getAttributeChecked(PivotalFields.REVISION));
					});

			byte[] content = "card,voucher\n".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(storyHandle, service.newAttachmentBuilder(changed.createWorkingCopy())
					.setAttribute(AttachmentFields.FILENAME, "payments.csv").create(), source(content));
			Artifact withAttachment = service.retrieveArtifact(storyHandle);
			// Unlike an added comment, the attachment leaves the story's comments unchanged.
			assertThat(withAttachment.<List<Comment>> getAttributeChecked(PivotalFields.COMMENTS))
					.extracting(comment -> comment.getAttributeChecked(PivotalCommentSchema.TEXT).getContent())
					.containsExactly("Voucher too, please.");
			List<Attachment> attachments = withAttachment.getAttributeChecked(PivotalFields.ATTACHMENTS);
			assertThat(attachments).singleElement()
					.satisfies(attachment -> assertThat(attachment.getFilename()).isEqualTo("payments.csv"));
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			// Compared as bytes, so the download must return exactly what was uploaded.
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// The attachment's creator resolves to a full person whose username is the logged-in
			// user.
			Person person = service.retrievePerson(
					attachments.get(0).<PersonHandle> getAttributeChecked(AttachmentFields.CREATOR));
			assertThat(person.getAttribute(PersonFields.USERNAME)).isEqualTo(USER);

			// The username stays the same, so only the password makes the login fail.
			ArtifactRepository wrong = repository(connector, run.url(), "not-" + SECRET);
			ValidationStatus refused = connector.getRepositoryService(wrong).validate();
			assertThat(refused.isError()).isTrue();
			// The refusal lands in the first validation message, not in a thrown exception.
			assertThat(refused.getMessages().get(0).getException()).isInstanceOf(AuthenticationFailedException.class);
			ArtifactService refusedService = connector.getArtifactService(wrong);
			// Calls on the artifact service throw the same exception type instead.
			assertThatThrownBy(() -> refusedService.listOptions(refusedService.getArtifactSchemaScope(),
					PivotalArtifactSchemaScope.PROJECT)).isInstanceOf(AuthenticationFailedException.class);
		}
	}

	/**
	 * Tasks are found through the tasks embedded in their stories, items by a formatted id only when it is a number
	 * of an item, and epics by the recently-modified filter of epics.
	 */
	@Test
	void searchesFindTasksThroughTheirStoriesItemsByIdAndRecentEpics() throws Exception {
		try (StandInRun run = StandInRun.start(new TrackerServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ArtifactSchemaScope storyScope = scope(service, PivotalListFullTypeOptionsOperation.STORY_TYPE);
			ValueWithLabel project = storyScope.getAttributeChecked(PivotalArtifactSchemaScope.PROJECT);
			ArtifactWorkingCopy newStory = service.newArtifactWorkingCopy(storyScope);
			newStory.setAttribute(PivotalFields.NAME, "Ship it");
			newStory.setAttribute(PivotalFields.SUBTYPE, option(service, newStory, PivotalFields.SUBTYPE, "chore"));
			ArtifactHandle storyHandle = service.createArtifact(newStory.toDelta());
			String storyId = storyHandle.getAttributeChecked(PivotalFields.HANDLE_ID);
			ArtifactWorkingCopy newTask = service
					.newArtifactWorkingCopy(scope(service, PivotalListFullTypeOptionsOperation.TASK_TYPE));
			newTask.setAttribute(PivotalFields.TASK_NAME, "Pack it");
			newTask.setAttribute(PivotalFields.PARENT_STORY_CREATION, ArtifactLink.create(storyHandle));
			ArtifactHandle taskHandle = service.createArtifact(newTask.toDelta());
			ArtifactWorkingCopy newEpic = service
					.newArtifactWorkingCopy(scope(service, PivotalListFullTypeOptionsOperation.EPIC_TYPE));
			newEpic.setAttribute(PivotalFields.NAME, "Shipping");
			ArtifactHandle epicHandle = service.createArtifact(newEpic.toDelta());

			// The project search with the task type finds tasks through the stories that embed
			// them.
			SearchDefinition tasks = service.getSearchDefinition(PivotalConstants.SEARCH_TYPE_PROJECT);
			tasks.setAttribute(PivotalFields.PROJECT, project);
			tasks.setAttribute(PivotalFields.TYPE, PivotalListFullTypeOptionsOperation.TASK_TYPE);
			// Filtered by handle because the project may hold other tasks.
			assertThat(search(service, tasks)).filteredOn(task -> task.toHandle().equals(taskHandle)).singleElement()
					.satisfies(task -> assertThat(task.getAttribute(PivotalFields.TASK_NAME)).isEqualTo("Pack it"));

			SearchDefinition byId = service.getSearchDefinition(PivotalConstants.SEARCH_TYPE_FORMATTED_ID);
			byId.setAttribute(PivotalFields.PROJECT, project);
			byId.setAttribute(PivotalFields.TYPE, PivotalListFullTypeOptionsOperation.STORY_TYPE);
			// A plain number that is an item's id finds exactly that story.
			byId.setAttribute(PivotalDefineFormattedIdSearchOperation.ID, storyId);
			assertThat(search(service, byId)).singleElement()
					.satisfies(found -> assertThat(found.toHandle()).isEqualTo(storyHandle));
			// A leading "#" makes the id no number, so nothing is found.
			byId.setAttribute(PivotalDefineFormattedIdSearchOperation.ID, "#" + storyId);
			assertThat(search(service, byId)).isEmpty();
			// Appending a digit gives a number that belongs to no item, so nothing is found.
			byId.setAttribute(PivotalDefineFormattedIdSearchOperation.ID, storyId + "0");
			assertThat(search(service, byId)).isEmpty();

			SearchDefinition recentEpics = service
					.getSearchDefinition(PivotalConstants.SEARCH_TYPE_RECENTLY_MODIFIED);
			recentEpics.setAttribute(PivotalFields.PROJECT, project);
			recentEpics.setAttribute(PivotalFields.TYPE, PivotalListFullTypeOptionsOperation.EPIC_TYPE);
			recentEpics.setAttribute(PivotalDefineRecentlyModifiedSearchOperation.SINCE,
					service.listOptions(recentEpics, PivotalDefineRecentlyModifiedSearchOperation.SINCE).get(0));
			// contains, not containsExactly: the filter may return other recent epics.
			assertThat(search(service, recentEpics)).extracting(PartialArtifact::toHandle).contains(epicHandle);
		}
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition definition) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so every result the search offers is
				// accepted.
				return found.add(result);
			}
		});
		return found;
	}

	/**
	 * Username and password go on the repository itself, with no separate authenticator.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret).create();
	}

	/**
	 * The project is picked by its unique label and the checked lookup throws if it is missing;
	 * the type is set after it.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, ValueWithLabel type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(PivotalArtifactSchemaScope.PROJECT,
				service.listOptions(scope, PivotalArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked(
						"Stand-in Project"));
		scope.setAttribute(PivotalArtifactSchemaScope.TYPE, type);
		return scope;
	}

	/**
	 * The options are listed for the copy as an artifact and matched by id or label. A value that
	 * matches neither throws NoSuchElementException.
	 */
	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field, String id) {
		return service.listOptions(copy.toArtifact(), field).stream()
				.filter(option -> option.getId().equals(id) || option.getLabel().equals(id)).findFirst()
				.orElseThrow();
	}

	/**
	 * Each openStream call returns a new stream over the same bytes.
	 */
	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				return new ByteArrayInputStream(content);
			}
		};
	}

	/**
	 * Every openStream call returns the same buffer, so repeated writes append to it.
	 */
	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				return out;
			}
		};
	}
}
