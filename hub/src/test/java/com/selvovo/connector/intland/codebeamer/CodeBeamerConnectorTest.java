package com.selvovo.connector.intland.codebeamer;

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
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.AttributeCondition;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.intland.codebeamer.options.CodeBeamerListSearchTypesOperation;
import com.selvovo.connector.intland.codebeamer.repository.CodeBeamerRepositorySchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactHandleSchema;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerArtifactSchemaScope;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerFieldTemplates;
import com.selvovo.connector.intland.codebeamer.schema.CodeBeamerPersonSchema;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerFormattedIdSearchDefinition;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerProjectSearchDefinition;
import com.selvovo.connector.intland.codebeamer.search.CodeBeamerQueryLanguageSearchDefinition;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.codebeamer.CodebeamerServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The codebeamer connector's job run through the SDK against the stand-in of codebeamer's REST APIs.
 */
class CodeBeamerConnectorTest {

	/**
	 * Kind under which the registry holds the codebeamer connector; both tests look the connector
	 * up by it.
	 */
	private static final String KIND = "com.selvovo.connector.intland.codebeamer";
	private static final String USER = "hubuser";
	private static final String SECRET = "cb-secret-42";

	@Test
	void trackerItemJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new CodebeamerServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ValidationStatus validation = connector.getRepositoryService(repository).validate();
			// The description carries the validation exception's text, so a failed check shows why
			// the repository was refused.
			assertThat(validation.isError()).as(String.valueOf(validation.getException())).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			ValueWithLabel project = service.listOptions(scope, CodeBeamerArtifactSchemaScope.PROJECT)
					.getUniqueValueByLabelChecked("Infotainment");
			scope.setAttribute(CodeBeamerArtifactSchemaScope.PROJECT, project);
			ValueWithLabel bugs = service.listOptions(scope, CodeBeamerArtifactSchemaScope.TRACKER)
					.getUniqueValueByLabelChecked("Bugs");
			scope.setAttribute(CodeBeamerArtifactSchemaScope.TRACKER, bugs);
			Schema schema = service.getArtifactSchema(scope);
			// Besides the expected fields, the schema must leave out "Description Format" and
			// "Internal notes".
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Summary", "Description", "Status",
					"Priority", "Assigned to", "Customer", "Estimate", "Approved", "Deadline", "Platforms", "Found in",
					"Reviewers", "Effort", "Build", "depends", "related (external)", "subordinate")
					.doesNotContain("Description Format", "Internal notes");

			PersonHandle alice = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					CodeBeamerPersonSchema.EMAIL, "alice@example.com");
			PersonHandle bob = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					CodeBeamerPersonSchema.USERNAME, "bob");
			Person alicePerson = service.retrievePerson(alice);
			assertThat(alicePerson.getAttribute(CodeBeamerPersonSchema.FIRST_NAME)).isEqualTo("Alice");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			Field<ValueWithLabel> priority = schema.getFieldChecked(ArtifactFields.PRIORITY);
			Field<String> customer = field(schema, "1000");
			Field<Double> estimate = field(schema, "1001");
			Field<Boolean> approved = field(schema, "1002");
			Field<Date> deadline = field(schema, "1003");
			Field<List<ValueWithLabel>> platforms = field(schema, "1004");
			Field<ArtifactLink> foundIn = field(schema, "1005");
			Field<List<PersonHandle>> reviewers = field(schema, "1006");
			Field<Duration> effort = field(schema, "1007");
			Field<String> build = field(schema, "1009");
			// A fixed instant, so the deadline can be compared exactly after the round trip.
			Date friday = Date.from(Instant.parse("2030-05-17T16:00:00Z"));
			// Choices are listed against the item being edited, not the schema scope alone.
			ValueWithLabel high = service.listOptions(copy.toArtifact(), priority).getUniqueValueByLabelChecked("High");
			ValueWithLabel android = service.listOptions(copy.toArtifact(), platforms)
					.getUniqueValueByLabelChecked("Android");
			copy.setAttribute(ArtifactFields.SUMMARY, "Head unit reboots");
			// The underscores must come back unchanged, since the text is plain and not markup.
			copy.setAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION, RichText.createTextPlain("After __sleep__ mode"));
			copy.setAttribute(priority, high);
			copy.setAttribute(ArtifactFields.ASSIGNEES, List.of(alice));
			copy.setAttribute(customer, "ACME");
			copy.setAttribute(estimate, 3.5);
			copy.setAttribute(approved, true);
			copy.setAttribute(deadline, friday);
			copy.setAttribute(platforms, List.of(android));
			copy.setAttribute(reviewers, List.of(bob));
			copy.setAttribute(effort, Duration.create(90, TimeUnit.MINUTES));
			copy.setAttribute(build, "https://ci.example.com/builds/7");
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// The same working copy is reused, so the related and parent items get every value of
			// the first item but its summary. The first delta was already taken on the line above.
			ArtifactHandle related = service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Radio mutes")
					.toDelta());
			ArtifactHandle parent = service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Stability")
					.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			String id = created.getAttribute(ArtifactFields.FORMATTED_ID);
			// The formatted id is all digits. It is used below to build the item's location and in
			// the id search.
			assertThat(id).containsOnlyDigits();
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Head unit reboots");
			assertThat(created.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent())
					.isEqualTo("After __sleep__ mode");
			// No status is set, so this is the tracker's initial status.
			assertThat(created.getAttribute(ArtifactFields.STATUS).getLabel()).isEqualTo("New");
			assertThat(created.getAttribute(priority).getLabel()).isEqualTo("High");
			assertThat(created.getAttribute(ArtifactFields.ASSIGNEES)).containsExactly(alice);
			assertThat(created.getAttribute(customer)).isEqualTo("ACME");
			assertThat(created.getAttribute(estimate)).isEqualTo(3.5);
			assertThat(created.getAttribute(approved)).isTrue();
			assertThat(created.getAttribute(deadline)).isEqualTo(friday);
			assertThat(created.getAttribute(platforms)).extracting(ValueWithLabel::getLabel).containsExactly("Android");
			assertThat(created.getAttribute(reviewers)).containsExactly(bob);
			// 90 minutes is 90 * 60 * 1000 = 5,400,000 ms.
			assertThat(created.getAttribute(effort).getAsMilliseconds()).isEqualTo(90 * 60 * 1000L);
			assertThat(created.getAttribute(build)).isEqualTo("https://ci.example.com/builds/7");
			assertThat(created.getAttribute(ArtifactFields.LOCATION))
					.isEqualTo(URI.create(run.url() + CodebeamerServer.CONTEXT + "/issue/" + id));

			ArtifactWorkingCopy update = created.createWorkingCopy();
			ValueWithLabel highest = service.listOptions(created, priority).getUniqueValueByLabelChecked("Highest");
			Field<List<ArtifactLink>> depends = label(schema, "depends");
			Field<List<WebLink>> external = label(schema, "related (external)");
			update.setAttribute(ArtifactFields.SUMMARY, "Head unit reboots at night");
			update.setAttribute(priority, highest);
			// "Found in" holds a single link, while "depends" holds a list of links.
			update.setAttribute(foundIn, ArtifactLink.create(related));
			update.setAttribute(depends, List.of(ArtifactLink.create(related)));
			update.setAttribute(external, List.of(service.newWebLinkBuilder(update, external)
					.setLocation(URI.create("https://wiki.example.com/reboots")).create()));
			update.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(parent));
			// Comments are added in this order and are expected back in the same order.
			for (String text : List.of("Seen twice", "Also on the rear display")) {
				update.addComment(service.newCommentBuilder(update)
						.setAttribute(CommentFields.CONTENT, RichText.createTextPlain(text)).create());
			}
			service.updateArtifact(update.toDelta());
			byte[] content = "kernel panic".getBytes(StandardCharsets.UTF_8);
			// SIZE must match the bytes sent: "kernel panic" is 12 bytes in UTF-8.
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "panic.log")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Head unit reboots at night");
			assertThat(updated.getAttribute(priority).getLabel()).isEqualTo("Highest");
			assertThat(updated.getAttribute(foundIn).getTarget()).isEqualTo(related);
			assertThat(updated.getAttribute(depends)).extracting(ArtifactLink::getTarget).containsExactly(related);
			assertThat(updated.getAttribute(external)).extracting(WebLink::getLocation)
					.containsExactly(URI.create("https://wiki.example.com/reboots"));
			assertThat(updated.getAttribute(ArtifactFields.PARENT_ARTIFACT).getTarget()).isEqualTo(parent);
			assertThat(updated.getAttribute(ArtifactFields.COMMENTS))
					.extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Seen twice", "Also on the rear display");
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("panic.log");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			// The sink writes into the same buffer that is read back below.
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);
			// The links set on the item are also seen from the other side. The related item lists
			// it among downstream references, and the parent lists it among its children.
			assertThat(service.retrieveArtifact(related).getAttribute(CodeBeamerFieldTemplates.DOWNSTREAM_REFERENCES))
					.extracting(ArtifactLink::getTarget).containsExactly(handle);
			assertThat(service.retrieveArtifact(parent).getAttribute(CodeBeamerFieldTemplates.CHILDREN))
					.extracting(ArtifactLink::getTarget).containsExactly(handle);

			SearchDefinition changes = service.getSearchDefinition(CodeBeamerListSearchTypesOperation.SEARCH_TYPE_PROJECT);
			changes.setAttribute(CodeBeamerProjectSearchDefinition.PROJECT, project);
			changes.setAttribute(CodeBeamerProjectSearchDefinition.TRACKER, bugs);
			List<PartialArtifact> found = new ArrayList<>();
			service.search(changes, new PartialArtifactVisitor() {
				@Override
				public boolean accept(PartialArtifact result) {
					return found.add(result);
				}
			});
			// most recently changed first
			assertThat(found).extracting(PartialArtifact::toHandle).startsWith(handle, parent, related);
			// The listing carries the revision the item has after its update, the same one a full
			// retrieval reports.
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getAttribute(ArtifactFields.REVISION));

			// Credentials are only checked on validation. The wrong password gives an error
			// status, not a thrown exception.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Invalid user name or password");
		}
	}

	@Test
	void repliesRemovalsMissingValuesAndQueriesFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new CodebeamerServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			scope.setAttribute(CodeBeamerArtifactSchemaScope.PROJECT, service.listOptions(scope,
					CodeBeamerArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked("Infotainment"));
			// test run trackers are not offered
			assertThat(service.listOptions(scope, CodeBeamerArtifactSchemaScope.TRACKER))
					.extracting(ValueWithLabel::getLabel).containsExactly("Bugs");
			ValueWithLabel bugs = service.listOptions(scope, CodeBeamerArtifactSchemaScope.TRACKER)
					.getUniqueValueByLabelChecked("Bugs");
			scope.setAttribute(CodeBeamerArtifactSchemaScope.TRACKER, bugs);
			Schema schema = service.getArtifactSchema(scope);
			Field<String> customer = field(schema, "1000");
			Field<List<ValueWithLabel>> platforms = field(schema, "1004");
			Field<ArtifactLink> foundIn = field(schema, "1005");
			Field<List<PersonHandle>> reviewers = field(schema, "1006");
			Field<List<ArtifactLink>> depends = label(schema, "depends");
			Field<List<WebLink>> external = label(schema, "related (external)");
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			PersonHandle bob = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					CodeBeamerPersonSchema.USERNAME, "bob");
			ArtifactHandle other = service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Other").toDelta());
			ArtifactHandle parent = service.createArtifact(copy.setAttribute(ArtifactFields.SUMMARY, "Parent")
					.toDelta());
			// The apostrophe is used by the query-language search further down.
			copy.setAttribute(ArtifactFields.SUMMARY, "Navigation shows O'Neil Street twice");
			copy.setAttribute(ArtifactFields.PRIORITY, service.listOptions(copy.toArtifact(),
					schema.getFieldChecked(ArtifactFields.PRIORITY)).getUniqueValueByLabelChecked("Low"));
			copy.setAttribute(customer, "ACME");
			copy.setAttribute(platforms, List.of(service.listOptions(copy.toArtifact(), platforms)
					.getUniqueValueByLabelChecked("iOS")));
			copy.setAttribute(reviewers, List.of(bob));
			copy.setAttribute(foundIn, ArtifactLink.create(other));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			// a reply is posted under the comment it answers
			ArtifactWorkingCopy commented = service.retrieveArtifact(handle).createWorkingCopy();
			commented.addComment(service.newCommentBuilder(commented)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Which street?")).create());
			commented.setAttribute(depends, List.of(ArtifactLink.create(other)));
			commented.setAttribute(external, List.of(service.newWebLinkBuilder(commented, external)
					.setLocation(URI.create("https://maps.example.com/oneil")).create()));
			commented.setAttribute(ArtifactFields.PARENT_ARTIFACT, ArtifactLink.create(parent));
			service.updateArtifact(commented.toDelta());
			Artifact asked = service.retrieveArtifact(handle);
			// The question is the first and only comment at this point.
			Comment question = asked.getAttribute(ArtifactFields.COMMENTS).get(0);
			ArtifactWorkingCopy replied = asked.createWorkingCopy();
			replied.addComment(service.newCommentBuilder(replied)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Main Street"))
					.setAttribute(CommentFields.IN_REPLY_TO, question.getAttribute(CommentFields.ID)).create());
			service.updateArtifact(replied.toDelta());
			List<Comment> comments = service.retrieveArtifact(handle).getAttribute(ArtifactFields.COMMENTS);
			// The question answers nothing; the reply points at the question's id.
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.IN_REPLY_TO))
					.containsExactly(null, question.getAttribute(CommentFields.ID));

			// values, links and the parent removed in an update are removed from the item
			ArtifactWorkingCopy removal = service.retrieveArtifact(handle).createWorkingCopy();
			// Single values are cleared with null, multi-valued ones with an empty list.
			removal.setAttribute(ArtifactFields.PRIORITY, null);
			removal.setAttribute(customer, null);
			removal.setAttribute(platforms, List.of());
			removal.setAttribute(reviewers, List.of());
			removal.setAttribute(foundIn, null);
			removal.setAttribute(depends, List.of());
			removal.setAttribute(external, List.of());
			removal.setAttribute(ArtifactFields.PARENT_ARTIFACT, null);
			service.updateArtifact(removal.toDelta());
			Artifact cleared = service.retrieveArtifact(handle);
			assertThat(cleared.getAttribute(ArtifactFields.PRIORITY)).isNull();
			assertThat(cleared.getAttribute(customer)).isNull();
			assertThat(cleared.getAttribute(platforms)).isEmpty();
			assertThat(cleared.getAttribute(reviewers)).isEmpty();
			assertThat(cleared.getAttribute(foundIn)).isNull();
			assertThat(cleared.getAttribute(depends)).isEmpty();
			assertThat(cleared.getAttribute(external)).isEmpty();
			assertThat(cleared.getAttribute(ArtifactFields.PARENT_ARTIFACT)).isNull();
			// Removing the parent link also removes the item from the parent's children.
			assertThat(service.retrieveArtifact(parent).getAttribute(CodeBeamerFieldTemplates.CHILDREN)).isEmpty();

			// a summary is mandatory: the tool's refusal is the connector's validation error
			assertThatThrownBy(() -> service.createArtifact(service.newArtifactWorkingCopy(scope)
					.setAttribute(customer, "ACME").toDelta())).isInstanceOf(ValidationException.class)
					.hasMessageContaining("Mandatory field Summary value is missing");

			// the query language quotes what it looks for; the id search finds numbers only
			SearchDefinition query = service.newQueryLanguageBuilder(scope)
					.setOnlyCondition(AttributeCondition.where(CodeBeamerQueryLanguageSearchDefinition.SUMMARY)
							.contains("O'Neil"))
					.create();
			// "O'Neil" contains a quote, so this finds the item only if the connector quotes it in
			// the query.
			assertThat(search(service, query)).containsExactly(handle);
			String id = handle.getAttribute(ArtifactFields.FORMATTED_ID);
			assertThat(searchById(service, id)).containsExactly(handle);
			assertThat(searchById(service, "99999")).isEmpty();
			// An id with a trailing space matches nothing, as does an id no item has.
			assertThat(searchById(service, id + " ")).isEmpty();

			// an item or a person that isn't there
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(CodeBeamerArtifactHandleSchema.ID, "99999").create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("Not accessible tracker item ids");
			// "bob" is a username, not a person id, so looking it up as an id finds no one.
			for (String personId : List.of("99999", "bob")) {
				assertThatThrownBy(() -> service.retrievePerson(service.newPersonHandleBuilder().id(personId).create()))
						.isInstanceOf(PersonNotFoundException.class);
			}
		}
	}

	/**
	 * Runs a search and collects the handles of all results. ArrayList.add always returns true, so
	 * the visitor accepts every result.
	 */
	private static List<ArtifactHandle> search(ArtifactService service, SearchDefinition definition) {
		List<ArtifactHandle> found = new ArrayList<>();
		service.search(definition, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result.toHandle());
			}
		});
		return found;
	}

	/**
	 * Searches by formatted id using the connector's own search type.
	 */
	private static List<ArtifactHandle> searchById(ArtifactService service, String id) {
		SearchDefinition search = service.getSearchDefinition(
				CodeBeamerListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		search.setAttribute(CodeBeamerFormattedIdSearchDefinition.ID, id);
		return search(service, search);
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String password) {
		return ArtifactRepository.builder(connector).location(url + CodebeamerServer.CONTEXT)
				.setAttribute(CodeBeamerRepositorySchema.USERNAME, USER)
				.setAttribute(CodeBeamerRepositorySchema.PASSWORD, password)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
	}

	/**
	 * Field by identity, cast to whatever type the caller expects. The cast is unchecked.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> label(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> label.equals(field.getLabel())).findFirst()
				.orElseThrow();
	}

	/**
	 * Each call opens a fresh stream, so the content can be read more than once.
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
	 * Every call returns the same buffer. Closing a ByteArrayOutputStream has no effect, so its
	 * bytes stay readable afterwards.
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
