package com.selvovo.connector.smartbear.qacomplete;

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
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RepositoryMetadata;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactHandleSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteArtifactSchemaScope;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteAttachmentSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteCommentSchema;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompletePersonSchema;
import com.selvovo.connector.smartbear.qacomplete.search.QaCompleteDefineFormattedIdSearchOperation;
import com.selvovo.connector.smartbear.qacomplete.search.QaCompleteDefineProjectSearchOperation;
import com.selvovo.connector.smartbear.qacomplete.search.QaCompleteListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.qacomplete.QacompleteServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The QAComplete connector's job run through the SDK against the stand-in of QAComplete's REST API.
 */
class QaCompleteConnectorTest {

	/**
	 * The registry looks the connector up by this kind string.
	 */
	private static final String KIND = "com.selvovo.connector.smartbear.qacomplete";
	private static final String USER = "hub.user@example.com";
	private static final String SECRET = "Qac-Secret-42";

	/**
	 * One run through the whole defect job: validate, read metadata, pick project and type,
	 * create, read back, update with comments, links and an attachment, search, then a refused
	 * login. Later steps use the items made by earlier ones, so the order of the steps matters.
	 */
	@Test
	void defectJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new QacompleteServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			RepositoryMetadata metadata = connector.getRepositoryService(repository).retrieveRepositoryMetadata();
			assertThat(metadata.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("12.1.0.3");
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			// The type options and the schema are read for a project, so PROJECT is set on the
			// scope before TYPE is listed.
			ValueWithLabel webShop = service.listOptions(scope, QaCompleteArtifactSchemaScope.PROJECT)
					.getUniqueValueByLabelChecked("Web Shop");
			scope.setAttribute(QaCompleteArtifactSchemaScope.PROJECT, webShop);
			// containsExactly also checks order, so the four types must come back in this order.
			assertThat(service.listOptions(scope, QaCompleteArtifactSchemaScope.TYPE))
					.extracting(ValueWithLabel::getLabel)
					.containsExactly("Agile Task", "Defect", "Requirement", "Test");
			scope.setAttribute(QaCompleteArtifactSchemaScope.TYPE, QaCompleteArtifactType.DEFECT.toValueWithLabel());
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Title", "Description", "Status",
					"Priority", "Estimated Hours", "Customer", "Regression", "Target Date", "Platforms", "Reviewer",
					"Notes", "Files", "Linked Items", "Opened By");

			// Status, priority and platform options are asked of the copy's artifact, since that
			// is where the project and type are set.
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			Field<ValueWithLabel> status = schema.getFieldChecked(ArtifactFields.STATUS);
			Field<ValueWithLabel> priority = schema.getFieldChecked(ArtifactFields.PRIORITY);
			Field<String> customer = field(schema, "Customer");
			Field<Boolean> regression = field(schema, "Regression");
			Field<Date> targetDate = field(schema, "Target Date");
			Field<List<ValueWithLabel>> platforms = field(schema, "Platforms");
			Field<PersonHandle> reviewer = field(schema, "Reviewer");
			ValueWithLabel active = service.listOptions(copy.toArtifact(), status)
					.getUniqueValueByLabelChecked("Active");
			ValueWithLabel high = service.listOptions(copy.toArtifact(), priority)
					.getUniqueValueByLabelChecked("2-High");
			List<ValueWithLabel> windowsAndLinux = List.of(
					service.listOptions(copy.toArtifact(), platforms).getUniqueValueByLabelChecked("Windows"),
					service.listOptions(copy.toArtifact(), platforms).getUniqueValueByLabelChecked("Linux"));
			// People are looked up by full name within the project. The third one is the login
			// user, expected below as creator, modifier and comment and attachment user.
			PersonHandle ann = person(service, webShop, "Smith, Ann");
			PersonHandle bob = person(service, webShop, "Jones, Bob");
			PersonHandle me = person(service, webShop, "User, Hub");
			// Midnight UTC; the read-back check needs the exact same instant, so any time-zone
			// shift on the way out or back fails it.
			Date friday = Date.from(Instant.parse("2030-05-17T00:00:00Z"));
			copy.setAttribute(ArtifactFields.SUMMARY, "Checkout fails");
			copy.setAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION,
					RichText.create("<p>Pay does nothing</p>", MediaType.TEXT_HTML));
			copy.setAttribute(status, active);
			copy.setAttribute(priority, high);
			copy.setAttribute(ArtifactFields.ASSIGNEE, ann);
			copy.setAttribute(customer, "ACME");
			copy.setAttribute(regression, true);
			copy.setAttribute(targetDate, friday);
			copy.setAttribute(platforms, windowsAndLinux);
			copy.setAttribute(reviewer, bob);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			// The same copy is reused with only the summary changed, so the related defect carries
			// every other value of the first. Created second, it is also second in the search
			// result below.
			ArtifactHandle related = service.createArtifact(
					copy.setAttribute(ArtifactFields.SUMMARY, "Payment provider timeout").toDelta());
			ArtifactWorkingCopy requirementCopy = service.newArtifactWorkingCopy(scope(service, webShop,
					QaCompleteArtifactType.REQUIREMENT));
			requirementCopy.setAttribute(ArtifactFields.SUMMARY, "Customers pay by card");
			// The status is a bare id rather than an option picked from listOptions, and creation
			// must still succeed.
			requirementCopy.setAttribute(ArtifactFields.STATUS, ValueWithLabel.create("Approved"));
			ArtifactHandle requirement = service.createArtifact(requirementCopy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Checkout fails");
			assertThat(created.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent())
					.isEqualTo("<p>Pay does nothing</p>");
			// The ids of status and platforms are their labels, while priority's id is compared
			// with the listed option's id rather than a literal.
			assertThat(created.getAttribute(status).getId()).isEqualTo("Active");
			assertThat(created.getAttribute(priority).getId()).isEqualTo(high.getId());
			assertThat(created.getAttribute(ArtifactFields.ASSIGNEE)).isEqualTo(ann);
			assertThat(created.getAttribute(ArtifactFields.CREATOR)).isEqualTo(me);
			assertThat(created.getAttribute(customer)).isEqualTo("ACME");
			assertThat(created.getAttribute(regression)).isTrue();
			assertThat(created.getAttribute(targetDate)).isEqualTo(friday);
			assertThat(created.getAttribute(platforms)).extracting(ValueWithLabel::getId)
					.containsExactly("Windows", "Linux");
			assertThat(created.getAttribute(reviewer)).isEqualTo(bob);
			// The formatted id is the numeric item id as text, the same number used in the web
			// link below.
			assertThat(created.getAttribute(ArtifactFields.FORMATTED_ID))
					.isEqualTo(handle.getAttribute(QaCompleteArtifactHandleSchema.ID).toString());
			// Example: project 7 and item 12 give
			// <url>/Common/Logon.asp?ProjId=7&Tab=Defects&id=12.
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString()).isEqualTo(run.url()
					+ "/Common/Logon.asp?ProjId=" + webShop.getId() + "&Tab=Defects&id="
					+ handle.getAttribute(QaCompleteArtifactHandleSchema.ID));

			ArtifactWorkingCopy update = created.createWorkingCopy();
			Field<Double> estimate = field(schema, "Estimated Hours");
			Field<List<ArtifactLink>> linkedItems = field(schema, "Linked Items");
			update.setAttribute(ArtifactFields.SUMMARY, "Checkout fails on Safari");
			// A bare status id again, this time on update.
			update.setAttribute(status, ValueWithLabel.create("Resolved"));
			update.setAttribute(estimate, 2.5);
			update.setAttribute(regression, false);
			// Two comments go into one update and must come back in this order; the notes count
			// below must then read 2.
			for (String comment : List.of("<p>Seen twice</p>", "<p>Also on iPad</p>")) {
				update.addComment(service.newCommentBuilder(update)
						.setAttribute(CommentFields.CONTENT, RichText.create(comment, MediaType.TEXT_HTML)).create());
			}
			// One link to a defect and one to a requirement, so links reach across item types.
			update.setAttribute(linkedItems, List.of(ArtifactLink.create(related), ArtifactLink.create(requirement)));
			service.updateArtifact(update.toDelta());
			byte[] content = "stack trace".getBytes(StandardCharsets.UTF_8);
			// The attachment is created after the update, against the handle of the first defect.
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "trace.txt")
					.setAttribute(AttachmentFields.DESCRIPTION, "Trace of the failure")
					.setAttribute(QaCompleteAttachmentSchema.COMMENTS, "From the shop's log").create(),
					source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Checkout fails on Safari");
			assertThat(updated.getAttribute(status).getId()).isEqualTo("Resolved");
			assertThat(updated.getAttribute(estimate)).isEqualTo(2.5);
			assertThat(updated.getAttribute(regression)).isFalse();
			assertThat(updated.getAttribute(customer)).isEqualTo("ACME");
			// The modifier is the login user, not the assignee set on create.
			assertThat(updated.getAttribute(ArtifactFields.MODIFIED_BY)).isEqualTo(me);
			Field<Long> notes = field(schema, "Number of Notes");
			// The count reflects the two comments added above.
			assertThat(updated.getAttribute(notes)).isEqualTo(2L);
			List<Comment> comments = updated.getAttribute(ArtifactFields.COMMENTS);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("<p>Seen twice</p>", "<p>Also on iPad</p>");
			assertThat(comments.get(0).getAttribute(QaCompleteCommentSchema.USER)).isEqualTo(me);
			assertThat(updated.getAttribute(linkedItems)).extracting(ArtifactLink::getTarget)
					.containsExactly(related, requirement);
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("trace.txt");
			assertThat(attachments.get(0).getAttribute(AttachmentFields.DESCRIPTION)).isEqualTo("Trace of the failure");
			assertThat(attachments.get(0).getAttribute(QaCompleteAttachmentSchema.COMMENTS))
					.isEqualTo("From the shop's log");
			assertThat(attachments.get(0).getAttribute(QaCompleteAttachmentSchema.USER)).isEqualTo(me);
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// A project search lists the items of one type in one project: the two defects in
			// creation order, and not the requirement.
			SearchDefinition changes = service
					.getSearchDefinition(QaCompleteListSearchTypesOperation.SEARCH_TYPE_PROJECT);
			changes.setAttribute(QaCompleteDefineProjectSearchOperation.PROJECT, webShop);
			changes.setAttribute(QaCompleteDefineProjectSearchOperation.TYPE,
					QaCompleteArtifactType.DEFECT.toValueWithLabel());
			List<PartialArtifact> found = search(service, changes);
			assertThat(found).extracting(PartialArtifact::toHandle).containsExactly(handle, related);
			// The first hit's revision and summary must equal those of the item read after the
			// update.
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getAttribute(ArtifactFields.REVISION));
			assertThat(found.get(0).getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Checkout fails on Safari");

			// A wrong password must not throw here; validate reports an error status that holds
			// the authentication failure and the server's message.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Invalid user name or password");
		}
	}

	@Test
	void agileTasksLinksClearedValuesAndMissingItemsFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new QacompleteServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ValueWithLabel mobileApp = service.listOptions(service.getArtifactSchemaScope(),
					QaCompleteArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked("Mobile App");

			// agile tasks live under v2, their status is StatusCode, its options those of the metadata's Status
			ArtifactSchemaScope taskScope = scope(service, mobileApp, QaCompleteArtifactType.AGILE_TASK);
			ArtifactWorkingCopy taskCopy = service.newArtifactWorkingCopy(taskScope);
			Field<ValueWithLabel> taskStatus = taskCopy.getSchema().getFieldChecked(ArtifactFields.STATUS);
			// The status field of a task has the identity StatusCode, not the one defects use.
			assertThat(taskStatus.getIdentity()).isEqualTo("StatusCode");
			taskCopy.setAttribute(ArtifactFields.SUMMARY, "Offline mode");
			taskCopy.setAttribute(taskStatus,
					service.listOptions(taskCopy.toArtifact(), taskStatus).getUniqueValueByLabelChecked("InProgress"));
			ArtifactHandle task = service.createArtifact(taskCopy.toDelta());
			assertThat(service.retrieveArtifact(task).getAttribute(taskStatus).getId()).isEqualTo("InProgress");
			// The task's numeric id as text must find exactly the task.
			assertThat(searchByFormattedId(service, mobileApp, QaCompleteArtifactType.AGILE_TASK,
					task.getAttribute(QaCompleteArtifactHandleSchema.ID).toString())).containsExactly(task);
			// a formatted id that is no number, or no item's, finds nothing
			assertThat(searchByFormattedId(service, mobileApp, QaCompleteArtifactType.AGILE_TASK, "AT-1")).isEmpty();
			assertThat(searchByFormattedId(service, mobileApp, QaCompleteArtifactType.AGILE_TASK, "99999")).isEmpty();

			// a removed link is deleted by its link id; values removed are cleared in QAComplete's forms
			ArtifactSchemaScope defectScope = scope(service, mobileApp, QaCompleteArtifactType.DEFECT);
			Schema schema = service.getArtifactSchema(defectScope);
			Field<List<ArtifactLink>> linkedItems = field(schema, "Linked Items");
			Field<String> customer = field(schema, "Customer");
			Field<Date> targetDate = field(schema, "Target Date");
			Field<PersonHandle> reviewer = field(schema, "Reviewer");
			ArtifactWorkingCopy defectCopy = service.newArtifactWorkingCopy(defectScope);
			defectCopy.setAttribute(ArtifactFields.SUMMARY, "Sync loses edits");
			defectCopy.setAttribute(ArtifactFields.STATUS, ValueWithLabel.create("Active"));
			defectCopy.setAttribute(customer, "Initech");
			defectCopy.setAttribute(targetDate, Date.from(Instant.parse("2030-01-31T00:00:00Z")));
			defectCopy.setAttribute(reviewer, person(service, mobileApp, "Jones, Bob"));
			ArtifactHandle defect = service.createArtifact(defectCopy.toDelta());
			// The second defect reuses the copy, so it carries the same customer, date and
			// reviewer.
			ArtifactHandle other = service.createArtifact(
					defectCopy.setAttribute(ArtifactFields.SUMMARY, "Sync is slow").toDelta());
			ArtifactWorkingCopy linking = service.retrieveArtifact(defect).createWorkingCopy();
			linking.setAttribute(linkedItems, List.of(ArtifactLink.create(task), ArtifactLink.create(other)));
			service.updateArtifact(linking.toDelta());
			ArtifactWorkingCopy unlinking = service.retrieveArtifact(defect).createWorkingCopy();
			List<ArtifactLink> links = unlinking.getAttribute(linkedItems);
			assertThat(links).extracting(ArtifactLink::getTarget).containsExactly(task, other);
			// The kept link is the one read back; the check above fixed the order, so index 1 is
			// the link to the second defect.
			unlinking.setAttribute(linkedItems, List.of(links.get(1)));
			// Setting null clears a value, and each field must then read back as null.
			unlinking.setAttribute(customer, null);
			unlinking.setAttribute(targetDate, null);
			unlinking.setAttribute(reviewer, null);
			service.updateArtifact(unlinking.toDelta());
			Artifact cleared = service.retrieveArtifact(defect);
			assertThat(cleared.getAttribute(linkedItems)).extracting(ArtifactLink::getTarget).containsExactly(other);
			assertThat(cleared.getAttribute(customer)).isNull();
			assertThat(cleared.getAttribute(targetDate)).isNull();
			assertThat(cleared.getAttribute(reviewer)).isNull();

			// a link to an item that doesn't exist, an item or a file that doesn't exist: the connector's refusals
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(QaCompleteArtifactHandleSchema.PROJECT, mobileApp)
					.setAttribute(QaCompleteArtifactHandleSchema.TYPE, QaCompleteArtifactType.DEFECT.toValueWithLabel())
					.setAttribute(QaCompleteArtifactHandleSchema.ID, 99999L).create();
			ArtifactWorkingCopy dangling = cleared.createWorkingCopy();
			// The first link exists and the second doesn't, so the whole update must be refused
			// with a LinkedArtifactNotFoundException.
			dangling.setAttribute(linkedItems,
					List.of(cleared.getAttribute(linkedItems).get(0), ArtifactLink.create(missing)));
			assertThatThrownBy(() -> service.updateArtifact(dangling.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class);
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class);
			// This attachment is only built from an id and a file name and never created, so it
			// asks for a file that doesn't exist.
			Attachment noFile = service.newAttachmentBuilder(cleared.createWorkingCopy())
					.setAttribute(AttachmentFields.ID, "99999").setAttribute(AttachmentFields.FILENAME, "gone.txt")
					.create();
			assertThatThrownBy(() -> service.retrieveAttachment(noFile.toHandle(), sink(new ByteArrayOutputStream())))
					.isInstanceOf(AttachmentNotFoundException.class);
		}
	}

	/**
	 * Runs a formatted-id search in one project and type and returns the handles found in result
	 * order, or an empty list when nothing matches.
	 */
	private static List<ArtifactHandle> searchByFormattedId(ArtifactService service, ValueWithLabel project,
			QaCompleteArtifactType type, String formattedId) {
		SearchDefinition search = service
				.getSearchDefinition(QaCompleteListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		search.setAttribute(QaCompleteDefineFormattedIdSearchOperation.PROJECT, project);
		search.setAttribute(QaCompleteDefineFormattedIdSearchOperation.TYPE, type.toValueWithLabel());
		search.setAttribute(QaCompleteDefineFormattedIdSearchOperation.FORMATTED_ID, formattedId);
		List<ArtifactHandle> found = new ArrayList<>();
		search(service, search).forEach(result -> found.add(result.toHandle()));
		return found;
	}

	/**
	 * Sets the project before the type, the same order the first test needs to list the types.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, ValueWithLabel project,
			QaCompleteArtifactType type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(QaCompleteArtifactSchemaScope.PROJECT, project);
		scope.setAttribute(QaCompleteArtifactSchemaScope.TYPE, type.toValueWithLabel());
		return scope;
	}

	/**
	 * Looks up a person by exact full name among the project's people.
	 */
	private static PersonHandle person(ArtifactService service, ValueWithLabel project, String name) {
		return service.retrievePersonHandle(service.newPersonSearchScopeBuilder()
				.setAttribute(ArtifactFields.PROJECT, project).create(), QaCompletePersonSchema.FULL_NAME, name);
	}

	/**
	 * Collects the hits in the order they arrive; accept returns the result of add, which is
	 * always true for an ArrayList.
	 */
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

	/**
	 * Only the password varies between calls, so the refusal check changes nothing else.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String password) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, password)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https")).create();
	}

	/**
	 * Takes the first field with this exact label and throws NoSuchElementException when there is
	 * none. The cast is unchecked: a T that doesn't match the field's value type only fails later,
	 * where the value is used.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow();
	}

	/**
	 * Each openStream returns a new stream over the same bytes, so the content can be read more
	 * than once.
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
	 * Every openStream returns the same buffer, so all that is written ends up in the one array
	 * the test reads.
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
