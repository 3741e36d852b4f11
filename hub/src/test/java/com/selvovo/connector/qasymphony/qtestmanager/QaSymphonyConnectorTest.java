package com.selvovo.connector.qasymphony.qtestmanager;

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
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.CommentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.PersonFields;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.artifacts.types.testmanagement.TestStatus;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactHandleSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyArtifactSchemaScope;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyPersonSchema;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonySchemaRetriever;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonyDefineProjectSearchDefinitionOperation;
import com.selvovo.connector.qasymphony.qtestmanager.search.QaSymphonyListArtifactSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.qtestmanager.QtestmanagerServer;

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

import org.junit.jupiter.api.Test;

/**
 * The qTest connector's job run through the SDK against the stand-in of qTest Manager's REST API.
 */
class QaSymphonyConnectorTest {

	private static final String KIND = "com.selvovo.connector.qasymphony.qtestmanager";
	private static final String USER = "hub@example.com";
	private static final String SECRET = "q7Kk8gN7qZz0Ln9J";

	@Test
	void testCaseJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new QtestmanagerServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ValueWithLabel project = service.listOptions(service.getArtifactSchemaScope(),
					QaSymphonyArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked("Payments");
			ArtifactSchemaScope scope = scope(service, project, "Test Case");
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Name", "Description", "Status",
					"Priority", "Assigned To", "Browsers", "Estimated Minutes", "Specification", "Review Date",
					"Automation Notes", "Reviewer", "Version", "Comments", "Attachments").doesNotContain("Legacy Id");
			Field<RichText> description = field(schema, "Description");
			Field<ValueWithLabel> status = field(schema, "Status");
			Field<ValueWithLabel> priority = field(schema, "Priority");
			Field<List<PersonHandle>> assignedTo = field(schema, "Assigned To");
			Field<List<ValueWithLabel>> browsers = field(schema, "Browsers");
			Field<Double> minutes = field(schema, "Estimated Minutes");
			Field<URI> specification = field(schema, "Specification");
			Field<Date> reviewDate = field(schema, "Review Date");
			Field<PersonHandle> reviewer = field(schema, "Reviewer");

			PersonHandle alice = person(service, project, "alice");
			PersonHandle bob = person(service, project, "bob");
			// Midnight UTC; the review date is compared by equality after the round trip.
			Date friday = Date.from(Instant.parse("2030-05-17T00:00:00Z"));
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(QaSymphonySchemaRetriever.NAME, "Pay with an expired card");
			copy.setAttribute(description, RichText.create("<p>A card that expired <b>last month</b></p>",
					MediaType.TEXT_HTML));
			ValueWithLabel high = option(service, copy, priority, "High");
			copy.setAttribute(priority, high);
			copy.setAttribute(assignedTo, List.of(alice, bob));
			// inactive options are not offered for fields of several values
			assertThat(service.listOptions(copy.toArtifact(), browsers).toList()).extracting(ValueWithLabel::getLabel)
					.containsExactly("Chrome", "Firefox");
			copy.setAttribute(browsers, List.of(option(service, copy, browsers, "Chrome"),
					option(service, copy, browsers, "Firefox")));
			copy.setAttribute(minutes, 30.0);
			copy.setAttribute(specification, URI.create("https://wiki.example.com/cards"));
			copy.setAttribute(reviewDate, friday);
			copy.setAttribute(reviewer, bob);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.NAME)).isEqualTo("Pay with an expired card");
			// Formatted ids carry the type's prefix: "TC-" for test cases, "RQ-" for requirements,
			// "DF-" for defects.
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.FORMATTED_ID)).startsWith("TC-");
			assertThat(created.getAttribute(description).getContent()).isEqualTo(
					"<p>A card that expired <b>last month</b></p>");
			assertThat(created.getAttribute(priority).getId()).isEqualTo(high.getId());
			// the tool gives a new test case its default status; single options come back with their id alone
			assertThat(created.getAttribute(status).getId()).isEqualTo(option(service, copy, status, "New").getId());
			// Assignees come back in the order set: alice is 12, bob is 13.
			assertThat(created.getAttribute(assignedTo)).extracting(person -> person.getAttribute(PersonFields.ID))
					.containsExactly("12", "13");
			assertThat(created.getAttribute(browsers)).extracting(ValueWithLabel::getLabel).containsExactly("Chrome",
					"Firefox");
			assertThat(created.getAttribute(minutes)).isEqualTo(30.0);
			assertThat(created.getAttribute(specification)).isEqualTo(URI.create("https://wiki.example.com/cards"));
			assertThat(created.getAttribute(reviewDate)).isEqualTo(friday);
			assertThat(created.getAttribute(reviewer).getAttribute(PersonFields.ID)).isEqualTo("13");
			// Objects and comments made here all report creator 11.
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo("11");
			// A new test case starts at version 0.1.
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.VERSION)).isEqualTo(0.1);
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.LOCATION).getPath()).isEqualTo(
					"/p/" + project.getId() + "/portal/project");

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(QaSymphonySchemaRetriever.NAME, "Pay with a card that expired");
			ValueWithLabel low = option(service, update, priority, "Low");
			update.setAttribute(priority, low);
			// Null clears the reviewer; it reads back as null.
			update.setAttribute(reviewer, null);
			update.addComment(service.newCommentBuilder(update)
					.setAttribute(CommentFields.CONTENT, RichText.createTextPlain("Seen on the live site")).create());
			service.updateArtifact(update.toDelta());
			byte[] content = "card: 4000 0000 0000 0069".getBytes(StandardCharsets.UTF_8);
			// The attachment is added after the update and also counts toward the changed revision
			// checked below.
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "card.txt").create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(QaSymphonySchemaRetriever.NAME)).isEqualTo("Pay with a card that expired");
			assertThat(updated.getAttribute(priority).getId()).isEqualTo(low.getId());
			assertThat(updated.getAttribute(reviewer)).isNull();
			assertThat(updated.getAttribute(QaSymphonySchemaRetriever.UPDATED)).isAfter(
					created.getAttribute(QaSymphonySchemaRetriever.UPDATED));
			List<Comment> comments = updated.getAttribute(QaSymphonySchemaRetriever.COMMENTS);
			assertThat(comments).extracting(comment -> comment.getAttribute(CommentFields.CONTENT).getContent())
					.containsExactly("Seen on the live site");
			assertThat(comments.get(0).getAttribute(CommentFields.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo("11");
			List<Attachment> attachments = updated.getAttribute(QaSymphonySchemaRetriever.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("card.txt");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);
			// The revision changes with each change to the test case.
			assertThat(updated.getAttribute(QaSymphonySchemaRetriever.REVISION)).isNotEqualTo(
					created.getAttribute(QaSymphonySchemaRetriever.REVISION));

			// the project search finds the test case first (the newest), with the revision of what was retrieved
			List<PartialArtifact> found = search(service, project, "Test Case");
			assertThat(found).extracting(PartialArtifact::toHandle).contains(handle);
			assertThat(found.get(0).toHandle()).isEqualTo(handle);
			// The first search hit carries the revision of the retrieval made after the update and
			// the attachment.
			assertThat(found.get(0).getRevision()).isEqualTo(updated.getAttribute(QaSymphonySchemaRetriever.REVISION));

			Person person = service.retrievePerson(alice);
			assertThat(person.getAttribute(QaSymphonyPersonSchema.FULL_NAME)).isEqualTo("Alice Archer");
			assertThat(person.getAttribute(QaSymphonyPersonSchema.EMAIL)).isEqualTo("alice@example.com");

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			// The refusal carries the server's "bad credentials" message.
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("bad credentials");
		}
	}

	@Test
	void requirementsLiveInModulesThatMoveAndTakeTheirDatesFromHistory() {
		try (StandInRun run = StandInRun.start(new QtestmanagerServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ValueWithLabel project = service.listOptions(service.getArtifactSchemaScope(),
					QaSymphonyArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked("Payments");

			// modules made through the connector: two first-level ones, one under the first
			ArtifactSchemaScope moduleScope = scope(service, project, "Module");
			Field<ContainerLink> parent = service.getArtifactCreationSchema(moduleScope)
					.getFieldChecked(QaSymphonyFieldTemplates.MODULE);
			// Wallets and Vouchers are first-level modules, and Gift cards is made under Wallets.
			ArtifactHandle wallets = module(service, moduleScope, "Wallets", null);
			ArtifactHandle vouchers = module(service, moduleScope, "Vouchers", null);
			ArtifactHandle giftCards = module(service, moduleScope, "Gift cards", container(service, moduleScope,
					parent, null, "Wallets"));

			ArtifactSchemaScope scope = scope(service, project, "Requirement");
			Schema schema = service.getArtifactSchema(scope);
			Field<ContainerLink> module = schema.getFieldChecked(QaSymphonyFieldTemplates.MODULE);
			Field<String> release = field(schema, "Release");
			// A requirement has to be in a module.
			assertThat(module.isRequired()).isTrue();
			ContainerLink walletsLink = container(service, scope, module, null, "Wallets");
			ContainerLink giftCardsLink = container(service, scope, module, walletsLink, "Gift cards");
			// Links are compared by id, since a link found by listing and a handle from creation
			// are reached in different ways.
			assertThat(id(giftCardsLink.getTarget())).isEqualTo(id(giftCards));

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(QaSymphonySchemaRetriever.NAME, "Pay with a gift card");
			copy.setAttribute(module, giftCardsLink);
			copy.setAttribute(release, "2.1");
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.FORMATTED_ID)).startsWith("RQ-");
			assertThat(id(created.getAttribute(module).getTarget())).isEqualTo(id(giftCards));
			assertThat(created.getAttribute(module).getSummary()).isEqualTo("Gift cards");
			assertThat(created.getAttribute(release)).isEqualTo("2.1");
			// created and creator come from the object's history
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo("11");
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.CREATED)).isNotNull();

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(module, container(service, scope, module, null, "Vouchers"));
			service.updateArtifact(update.toDelta());
			Artifact moved = service.retrieveArtifact(handle);
			assertThat(id(moved.getAttribute(module).getTarget())).isEqualTo(id(vouchers));
			// Moving a requirement keeps its creation date but advances its update time and
			// revision.
			assertThat(moved.getAttribute(QaSymphonySchemaRetriever.CREATED)).isEqualTo(
					created.getAttribute(QaSymphonySchemaRetriever.CREATED));
			assertThat(moved.getAttribute(QaSymphonySchemaRetriever.UPDATED)).isAfter(
					created.getAttribute(QaSymphonySchemaRetriever.UPDATED));
			assertThat(moved.getAttribute(QaSymphonySchemaRetriever.REVISION)).isNotEqualTo(
					created.getAttribute(QaSymphonySchemaRetriever.REVISION));

			// modules are found depth first; a first-level module has no module
			List<Long> found = new ArrayList<>();
			search(service, project, "Module").forEach(result -> found.add(id(result.toHandle())));
			// Modules come depth first, so a child follows its parent directly: Gift cards comes
			// right after Wallets.
			assertThat(found.indexOf(id(giftCards))).isEqualTo(found.indexOf(id(wallets)) + 1);
			Artifact walletsModule = service.retrieveArtifact(wallets);
			assertThat(walletsModule.getAttribute(parent)).isNull();
			assertThat(walletsModule.getAttribute(QaSymphonySchemaRetriever.DESCRIPTION).getContent()).isEqualTo(
					"<p>Wallets</p>");
			assertThat(walletsModule.getAttribute(QaSymphonySchemaRetriever.CHILDREN))
					.extracting(link -> id(link.getTarget())).containsExactly(id(giftCards));

			// a module moves under another, and back to the first level when its module is cleared
			ArtifactWorkingCopy move = service.retrieveArtifact(giftCards).createWorkingCopy();
			// A module link listed for the requirement's module field also serves as a module's
			// parent.
			move.setAttribute(parent, container(service, scope, module, null, "Vouchers"));
			service.updateArtifact(move.toDelta());
			Artifact movedModule = service.retrieveArtifact(giftCards);
			assertThat(id(movedModule.getAttribute(parent).getTarget())).isEqualTo(id(vouchers));
			// After the move, Wallets no longer lists Gift cards among its children.
			assertThat(container(service, scope, module, walletsLink, "Gift cards")).isNull();
			ArtifactWorkingCopy toFirstLevel = movedModule.createWorkingCopy();
			toFirstLevel.setAttribute(parent, null);
			service.updateArtifact(toFirstLevel.toDelta());
			// Setting the parent module to null puts the module back among the first-level
			// modules.
			assertThat(id(container(service, scope, module, null, "Gift cards").getTarget())).isEqualTo(id(giftCards));
		}
	}

	@Test
	void testRunsOfTestCasesTakeTestLogsAndMissingObjectsAreRefused() {
		try (StandInRun run = StandInRun.start(new QtestmanagerServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ValueWithLabel project = service.listOptions(service.getArtifactSchemaScope(),
					QaSymphonyArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked("Payments");
			ArtifactHandle testCase = search(service, project, "Test Case").get(0).toHandle();

			ArtifactSchemaScope runScope = scope(service, project, "Test Run");
			Schema runSchema = service.getArtifactCreationSchema(runScope);
			assertThat(runSchema.getFields()).extracting(Field::getLabel).contains("Status", "Assigned To",
					"Planned Start Date", "Environment").doesNotContain("Run Order");
			Field<ArtifactLink> testCaseLink = runSchema.getFieldChecked(TestManagementFields.TEST_CASE);
			Field<PersonHandle> assignee = runSchema.getFieldChecked(ArtifactFields.ASSIGNEE);
			// A run's status is read-only; it takes the status of its latest log, checked further
			// down.
			assertThat(runSchema.getFieldChecked(ArtifactFields.STATUS).isReadOnly()).isTrue();
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(runScope);
			copy.setAttribute(QaSymphonySchemaRetriever.NAME, "Saved card on release 2.1");
			copy.setAttribute(testCaseLink, ArtifactLink.create(testCase));
			copy.setAttribute(assignee, person(service, project, "alice"));
			ArtifactHandle testRun = service.createArtifact(copy.toDelta());
			Artifact createdRun = service.retrieveArtifact(testRun);
			Field<ValueWithLabel> runStatus = createdRun.getSchema().getFieldChecked(ArtifactFields.STATUS);
			assertThat(id(createdRun.getAttribute(createdRun.getSchema().getFieldChecked(
					TestManagementFields.TEST_CASE)).getTarget())).isEqualTo(id(testCase));
			assertThat(createdRun.getAttribute(assignee).getAttribute(PersonFields.ID)).isEqualTo("12");
			assertThat(createdRun.getAttribute(runStatus).getId()).isEqualTo("605");

			// test logs take the fields of test runs, less those of the run alone; statuses carry test status tags
			ArtifactSchemaScope logScope = scope(service, project, "Test Log");
			Schema logSchema = service.getArtifactCreationSchema(logScope);
			assertThat(logSchema.getFields()).extracting(Field::getLabel).contains("Status", "Build")
					.doesNotContain("Assigned To", "Environment", "Priority", "Name");
			ArtifactWorkingCopy log = service.newArtifactWorkingCopy(logScope);
			Field<ValueWithLabel> logStatus = logSchema.getFieldChecked(ArtifactFields.STATUS);
			Field<String> build = field(logSchema, "Build");
			assertThat(logStatus.isRequired()).isTrue();
			// The failed status is chosen by its test status tag, not its label, and the first
			// value so tagged is used.
			ValueWithLabel failed = service.listOptions(log.toArtifact(), logStatus).getValuesByTag(TestStatus.FAILED)
					.get(0);
			assertThat(failed.getLabel()).isEqualTo("Failed");
			// executed start and end are days
			Date start = Date.from(Instant.parse("2030-05-17T00:00:00Z"));
			// The end is one day after the start; both are whole days at midnight UTC.
			Date end = Date.from(Instant.parse("2030-05-18T00:00:00Z"));
			log.setAttribute(logSchema.getFieldChecked(TestManagementFields.TEST_EXECUTION),
					ArtifactLink.create(testRun));
			log.setAttribute(logStatus, failed);
			log.setAttribute(logSchema.getFieldChecked(QaSymphonyFieldTemplates.EXECUTED_START_DATE), start);
			log.setAttribute(logSchema.getFieldChecked(QaSymphonyFieldTemplates.EXECUTED_END_DATE), end);
			log.setAttribute(build, "b42");
			ArtifactHandle testLog = service.createArtifact(log.toDelta());
			// A log's handle carries the id of its parent run, and a log is only found through it;
			// a run id with a missing log id is still not found.
			assertThat(testLog.getAttribute(QaSymphonyFieldTemplates.PARENT_TEST_RUN_ID)).isEqualTo(id(testRun));

			Artifact createdLog = service.retrieveArtifact(testLog);
			Schema readLog = createdLog.getSchema();
			assertThat(id(createdLog.getAttribute(readLog.getFieldChecked(TestManagementFields.TEST_EXECUTION))
					.getTarget())).isEqualTo(id(testRun));
			assertThat(createdLog.getAttribute(readLog.getFieldChecked(ArtifactFields.STATUS)).getId()).isEqualTo(
					failed.getId());
			assertThat(createdLog.getAttribute(readLog.getFieldChecked(QaSymphonyFieldTemplates.EXECUTED_START_DATE)))
					.isEqualTo(start);
			assertThat(createdLog.getAttribute(readLog.getFieldChecked(QaSymphonyFieldTemplates.EXECUTED_END_DATE)))
					.isEqualTo(end);
			// A log has no prefixed number; its formatted id is its numeric id, and its search
			// result is named by that id too.
			assertThat(createdLog.getAttribute(QaSymphonySchemaRetriever.FORMATTED_ID)).isEqualTo(String.valueOf(
					id(testLog)));
			// the run has taken the status of its log
			assertThat(service.retrieveArtifact(testRun).getAttribute(runStatus).getId()).isEqualTo(failed.getId());

			Field<String> readBuild = field(readLog, "Build");
			ArtifactWorkingCopy rerun = createdLog.createWorkingCopy();
			rerun.setAttribute(readBuild, "b43");
			service.updateArtifact(rerun.toDelta());
			assertThat(service.retrieveArtifact(testLog).getAttribute(readBuild)).isEqualTo("b43");
			assertThat(search(service, project, "Test Log")).filteredOn(result -> result.toHandle().equals(testLog))
					.singleElement().satisfies(result -> assertThat(result.getAttribute(
							QaSymphonySchemaRetriever.NAME)).isEqualTo(String.valueOf(id(testLog))));

			// a link to a test case that isn't there, and objects that aren't there
			ArtifactWorkingCopy orphan = service.newArtifactWorkingCopy(runScope);
			orphan.setAttribute(QaSymphonySchemaRetriever.NAME, "Orphan");
			orphan.setAttribute(testCaseLink, ArtifactLink.create(missing(connector, repository, project,
					testCase.getAttribute(QaSymphonyArtifactHandleSchema.TYPE), -1L)));
			// A link to a missing test case is refused with the linked-object exception, not the
			// plain not-found one.
			assertThatThrownBy(() -> service.createArtifact(orphan.toDelta())).isInstanceOf(
					LinkedArtifactNotFoundException.class).hasMessageContaining("Test case not found");
			assertThatThrownBy(() -> service.retrieveArtifact(missing(connector, repository, project,
					testCase.getAttribute(QaSymphonyArtifactHandleSchema.TYPE), -1L))).isInstanceOf(
							ArtifactNotFoundException.class);
			assertThatThrownBy(() -> service.retrieveArtifact(missing(connector, repository, project,
					testLog.getAttribute(QaSymphonyArtifactHandleSchema.TYPE), id(testRun)))).isInstanceOf(
							ArtifactNotFoundException.class);
		}
	}

	@Test
	void defectsTakeTheirSummaryFromTheirSummaryField() {
		try (StandInRun run = StandInRun.start(new QtestmanagerServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ValueWithLabel project = service.listOptions(service.getArtifactSchemaScope(),
					QaSymphonyArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked("Payments");
			ArtifactSchemaScope scope = scope(service, project, "Defect");
			Schema schema = service.getArtifactSchema(scope);
			// Defects have no Name field; their summary is the field labelled Summary.
			assertThat(schema.getFields()).extracting(Field::getLabel).doesNotContain("Name");
			Field<String> summary = schema.getFieldChecked(ArtifactFields.SUMMARY);
			Field<String> description = schema.getFieldChecked(ArtifactFields.DESCRIPTION);
			Field<ValueWithLabel> severity = schema.getFieldChecked(ArtifactFields.SEVERITY);
			assertThat(summary.getLabel()).isEqualTo("Summary");
			assertThat(summary.isRequired()).isTrue();

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			copy.setAttribute(summary, "Card form freezes");
			copy.setAttribute(description, "Typing the expiry date freezes the form");
			ValueWithLabel major = option(service, copy, severity, "Major");
			copy.setAttribute(severity, major);
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(summary)).isEqualTo("Card form freezes");
			assertThat(created.getAttribute(severity).getId()).isEqualTo(major.getId());
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.FORMATTED_ID)).startsWith("DF-");
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.CREATED)).isNotNull();
			assertThat(created.getAttribute(QaSymphonySchemaRetriever.CREATOR).getAttribute(PersonFields.ID))
					.isEqualTo("11");
			// the search takes the summary from the field of the project's defects named Summary
			assertThat(search(service, project, "Defect")).filteredOn(result -> result.toHandle().equals(handle))
					.singleElement().satisfies(result -> assertThat(result.getAttribute(summary)).isEqualTo(
							"Card form freezes"));
		}
	}

	/**
	 * A null parent makes a first-level module; the module field is only set when a parent is
	 * given.
	 */
	private static ArtifactHandle module(ArtifactService service, ArtifactSchemaScope scope, String name,
			ContainerLink parent) {
		ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
		copy.setAttribute(QaSymphonySchemaRetriever.NAME, name);
		copy.setAttribute(QaSymphonySchemaRetriever.DESCRIPTION, RichText.create("<p>" + name + "</p>",
				MediaType.TEXT_HTML));
		if (parent != null) {
			copy.setAttribute(copy.getSchema().getFieldChecked(QaSymphonyFieldTemplates.MODULE), parent);
		}
		return service.createArtifact(copy.toDelta());
	}

	/**
	 * The module of the name among the first-level modules, or among those under the parent; null if none.
	 */
	private static ContainerLink container(ArtifactService service, ArtifactSchemaScope scope,
			Field<ContainerLink> field, ContainerLink parent, String name) {
		// An empty working copy in the scope serves only as the context the containers are listed
		// for.
		Artifact artifact = service.newArtifactWorkingCopy(scope).toArtifact();
		return service.listContainers(artifact, field, parent).stream()
				.filter(container -> container.getSummary().equals(name)).findFirst().orElse(null);
	}

	private static Long id(ArtifactHandle handle) {
		return handle.getAttribute(QaSymphonyFieldTemplates.ID);
	}

	/**
	 * Id 999999 is expected to match nothing; the parent run id only matters for test log handles.
	 */
	private static ArtifactHandle missing(ArtifactConnector connector, ArtifactRepository repository,
			ValueWithLabel project, ValueWithLabel type, Long parentTestRunId) {
		return ArtifactHandle.builder(connector, repository).setAttribute(QaSymphonyArtifactHandleSchema.PROJECT,
				project).setAttribute(QaSymphonyArtifactHandleSchema.TYPE, type)
				.setAttribute(QaSymphonyArtifactHandleSchema.ID, 999999L)
				.setAttribute(QaSymphonyArtifactHandleSchema.PARENT_TEST_RUN_ID, parentTestRunId).create();
	}

	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url).setAttribute(RepositoryFields.USERNAME, USER)
				.setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, url.startsWith("https")).create();
	}

	/**
	 * The project is set before the types are listed, because the types offered depend on the
	 * scope's project.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, ValueWithLabel project, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(QaSymphonyArtifactSchemaScope.PROJECT, project);
		scope.setAttribute(QaSymphonyArtifactSchemaScope.TYPE, service.listOptions(scope,
				QaSymphonyArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked(type));
		return scope;
	}

	/**
	 * The person is looked up by username among the project's people.
	 */
	private static PersonHandle person(ArtifactService service, ValueWithLabel project, String username) {
		return service.retrievePersonHandle(service.newPersonSearchScopeBuilder()
				.setAttribute(QaSymphonyPersonSearchScope.PROJECT, project).create(), QaSymphonyPersonSchema.USERNAME,
				username);
	}

	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String label) {
		return service.listOptions(copy.toArtifact(), field).getUniqueValueByLabelChecked(label);
	}

	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		// The first field with that exact label; if there is none, orElseThrow throws
		// NoSuchElementException. The cast is unchecked, so T must match the field.
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow();
	}

	private static List<PartialArtifact> search(ArtifactService service, ValueWithLabel project, String type) {
		SearchDefinition search = service.getSearchDefinition(
				QaSymphonyListArtifactSearchTypesOperation.SEARCH_TYPE_PROJECT);
		search.setAttribute(QaSymphonyDefineProjectSearchDefinitionOperation.PROJECT, project);
		// The type options depend on the project, so the project is set first.
		search.setAttribute(QaSymphonyDefineProjectSearchDefinitionOperation.TYPE, service.listOptions(search,
				QaSymphonyDefineProjectSearchDefinitionOperation.TYPE).getUniqueValueByLabelChecked(type));
		List<PartialArtifact> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result);
			}
		});
		return found;
	}

	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				// Each open returns a new stream over the same bytes, so the content can be read
				// more than once.
				return new ByteArrayInputStream(content);
			}
		};
	}

	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				// Every open returns the same stream, so whatever is written accumulates in it.
				return out;
			}
		};
	}
}
