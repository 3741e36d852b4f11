package com.selvovo.connector.uipath;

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
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.authentication.AuthenticationSettingsBuilder;
import com.selvovo.artifacts.authentication.Authenticator;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AttachmentNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.io.ContentSink;
import com.selvovo.artifacts.io.ContentSource;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.RepositoryMetadataFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.types.testmanagement.TestStepFields;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.uipath.authentication.UiPathClientCredentialsAuthenticationSchema;
import com.selvovo.connector.uipath.schema.UiPathArtifactHandleSchema;
import com.selvovo.connector.uipath.schema.UiPathArtifactSchemaScope;
import com.selvovo.connector.uipath.schema.UiPathDefectCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathDefectSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseLogCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseLogSchema;
import com.selvovo.connector.uipath.schema.UiPathTestCaseSchema;
import com.selvovo.connector.uipath.schema.UiPathTestExecutionCreationSchema;
import com.selvovo.connector.uipath.schema.UiPathTestExecutionSchema;
import com.selvovo.connector.uipath.schema.UiPathTestSetSchema;
import com.selvovo.connector.uipath.schema.UiPathFieldTemplates;
import com.selvovo.connector.uipath.schema.UiPathPersonSchema;
import com.selvovo.connector.uipath.schema.UiPathRequirementSchema;
import com.selvovo.connector.uipath.search.UiPathFormattedIdSearchDefinition;
import com.selvovo.connector.uipath.search.UiPathListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.uipath.UipathServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The UiPath Test Manager connector's job run through the SDK against the stand-in of Test Manager's REST API.
 */
class UiPathConnectorTest {

	private static final String KIND = "com.selvovo.connector.uipath";
	private static final String USER = "hub-client";
	private static final String SECRET = "s3cr3t-TM-client";
	/**
	 * The tenant's path below the server URL. The repository location and every item location
	 * begin with it.
	 */
	private static final String TENANT = "/acme/DefaultTenant/testmanager_";

	/**
	 * A requirement through create, update, attachments, search, user lookup and a refused login.
	 */
	@Test
	void requirementJobRunsAgainstTheStandIn() {
		try (StandInRun run = StandInRun.start(new UipathServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);
			assertThat(connector.getRepositoryService(repository).retrieveRepositoryMetadata()
					.getAttribute(RepositoryMetadataFields.VERSION)).isEqualTo("23.10.1.7140");

			ArtifactSchemaScope scope = scope(service, "Web Shop", "Requirement");
			Schema schema = service.getArtifactSchema(scope);
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Name", "Key", "Labels", "Risk",
					"Risk Owner");

			ArtifactWorkingCopy copy = newItem(connector, repository, service, scope, "Pay by card");
			copy.setAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION, RichText.createTextPlain("Visa and Mastercard"));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Pay by card");
			assertThat(created.getAttribute(ArtifactFields.RICH_TEXT_DESCRIPTION).getContent())
					.isEqualTo("Visa and Mastercard");
			String key = created.getAttribute(ArtifactFields.FORMATTED_ID);
			// The key is the project key, a colon and a number, e.g. SHOP:12.
			assertThat(key).matches("SHOP:\\d+");
			// The location is the base URL, the tenant path, the project key, the item kind and
			// the key, e.g. <url><tenant>/SHOP/requirement/SHOP:12.
			assertThat(created.getAttribute(ArtifactFields.LOCATION).toString())
					.isEqualTo(run.url() + TENANT + "/SHOP/requirement/" + key);

			// Risk is a custom field, looked up by identity on the artifact's own schema. Getting
			// the element type right is up to the caller.
			Field<ValueWithLabel> risk = field(created.getSchema(), "Risk");
			Field<List<ValueWithLabel>> labels = created.getSchema().getFieldChecked(UiPathFieldTemplates.LABELS);
			// containsExactly pins this order of the options.
			assertThat(service.listOptions(created, risk).toList()).extracting(ValueWithLabel::getLabel)
					.containsExactly("High", "Low", "Medium");
			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(ArtifactFields.SUMMARY, "Pay by card or wallet");
			update.setAttribute(risk, service.listOptions(created, risk).getUniqueValueByLabelChecked("High"));
			// smoke is taken from the options, while payments is made on the spot. Both are stored
			// and read back in that order.
			update.setAttribute(labels, List.of(service.listOptions(created, labels)
					.getUniqueValueByLabelChecked("smoke"), ValueWithLabel.create("payments")));
			service.updateArtifact(update.toDelta());
			byte[] content = "card flow".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "flow.txt").create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Pay by card or wallet");
			assertThat(updated.getAttribute(risk).getLabel()).isEqualTo("High");
			assertThat(updated.getAttribute(labels)).extracting(ValueWithLabel::getLabel)
					.containsExactly("smoke", "payments");
			// The revision changes with each update; no order between revisions is checked.
			assertThat(updated.getRevision()).isNotEqualTo(created.getRevision());
			List<Attachment> attachments = updated.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("flow.txt");
			// The size is the byte count, 9 for "card flow" in UTF-8.
			assertThat(attachments.get(0).getAttribute(AttachmentFields.SIZE)).isEqualTo((long) content.length);
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			// a value of a custom field that the requirement has is changed in place
			ArtifactWorkingCopy again = updated.createWorkingCopy();
			// A value made from its label alone, not taken from the options, is accepted too.
			again.setAttribute(risk, ValueWithLabel.create("Low"));
			// Leaving smoke out removes it.
			again.setAttribute(labels, List.of(ValueWithLabel.create("payments")));
			service.updateArtifact(again.toDelta());
			Artifact latest = service.retrieveArtifact(handle);
			assertThat(latest.getAttribute(risk).getLabel()).isEqualTo("Low");
			assertThat(latest.getAttribute(labels)).extracting(ValueWithLabel::getLabel).containsExactly("payments");

			ArtifactHandle other = service.createArtifact(newItem(connector, repository, service, scope, "Refunds")
					.toDelta());
			// A search over the whole project for the scope's type.
			List<PartialArtifact> found = search(service, definition(service,
					UiPathListSearchTypesOperation.SEARCH_PROJECT, scope));
			// newest change first
			assertThat(found).extracting(PartialArtifact::toHandle).startsWith(other, handle);
			// The search reports the same revision that a read of the item returns.
			assertThat(found.get(1).getRevision()).isEqualTo(latest.getRevision());
			SearchDefinition byKey = definition(service, UiPathListSearchTypesOperation.SEARCH_FORMATTED_ID, scope);
			byKey.setAttribute(UiPathFormattedIdSearchDefinition.FORMATTED_ID, key);
			assertThat(search(service, byKey)).extracting(PartialArtifact::toHandle).containsExactly(handle);
			// A key that matches nothing gives an empty result, not an exception.
			byKey.setAttribute(UiPathFormattedIdSearchDefinition.FORMATTED_ID, "SHOP:99");
			assertThat(search(service, byKey)).isEmpty();

			// the users come on two pages
			PersonHandle creator = created.getAttribute(ArtifactFields.CREATOR);
			// The client that logged in is the creator of the item it made.
			PersonHandle client = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					UiPathPersonSchema.USERNAME, USER);
			assertThat(client).isEqualTo(creator);
			assertThat(service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					UiPathPersonSchema.EMAIL, "tester09@example.com")).isNotNull();

			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			// A refused login comes back in the status, not as a thrown exception. invalid_client
			// is the OAuth 2.0 error code for rejected client credentials.
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("invalid_client");
		}
	}

	/**
	 * One test case followed through a requirement, a test set, an execution, its log and a defect
	 * raised from that log.
	 */
	@Test
	void testCasesRunFromTestSetsWithLogsAndDefects() {
		try (StandInRun run = StandInRun.start(new UipathServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope testCaseScope = scope(service, "Web Shop", "Test Case");
			ArtifactWorkingCopy newTestCase = newItem(connector, repository, service, testCaseScope, "Checkout");
			newTestCase.setAttribute(UiPathTestCaseCreationSchema.VERSION, "1.0");
			ArtifactHandle testCase = service.createArtifact(newTestCase.toDelta());
			// Steps are set on a read after creation, not in the creation copy.
			ArtifactWorkingCopy steps = service.retrieveArtifact(testCase).createWorkingCopy();
			steps.setAttribute(TestManagementFields.TEST_STEPS, List.of(step(service, testCaseScope, "Open cart"),
					step(service, testCaseScope, "Pay"), step(service, testCaseScope, "Log in")));
			service.updateArtifact(steps.toDelta());
			Artifact withSteps = service.retrieveArtifact(testCase);
			List<TestStep> current = withSteps.getAttribute(TestManagementFields.TEST_STEPS);
			assertThat(current).extracting(step -> step.getAttribute(TestStepFields.ACTION))
					.containsExactly("Open cart", "Pay", "Log in");
			// the first step goes, the last moves first, a new one follows it and the second is changed
			ArtifactWorkingCopy moreSteps = withSteps.createWorkingCopy();
			// current.get(0) is left out and so removed. The changed step is built from copy() of
			// the step as read rather than set in place.
			moreSteps.setAttribute(TestManagementFields.TEST_STEPS, List.of(current.get(2),
					step(service, testCaseScope, "Enter address"),
					current.get(1).copy().setAttribute(TestStepFields.ACTION, "Pay with card").create()));
			service.updateArtifact(moreSteps.toDelta());
			assertThat(service.retrieveArtifact(testCase).getAttribute(TestManagementFields.TEST_STEPS))
					.extracting(step -> step.getAttribute(TestStepFields.ACTION))
					.containsExactly("Log in", "Enter address", "Pay with card");

			ArtifactSchemaScope requirementScope = scope(service, "Web Shop", "Requirement");
			ArtifactHandle requirement = service.createArtifact(newItem(connector, repository, service,
					requirementScope, "Pay by card").toDelta());
			ArtifactWorkingCopy covering = service.retrieveArtifact(requirement).createWorkingCopy();
			covering.setAttribute(UiPathRequirementSchema.TEST_CASES, List.of(ArtifactLink.create(testCase)));
			service.updateArtifact(covering.toDelta());
			// The test case lists the requirement, although only the requirement was written.
			assertThat(service.retrieveArtifact(testCase).getAttribute(UiPathTestCaseSchema.REQUIREMENTS))
					.extracting(ArtifactLink::getTarget).containsExactly(requirement);

			ArtifactSchemaScope testSetScope = scope(service, "Web Shop", "Test Set");
			ArtifactHandle testSet = service.createArtifact(newItem(connector, repository, service, testSetScope,
					"Release 1").toDelta());
			ArtifactWorkingCopy assigning = service.retrieveArtifact(testSet).createWorkingCopy();
			assigning.setAttribute(UiPathTestSetSchema.TEST_CASES, List.of(ArtifactLink.create(testCase)));
			service.updateArtifact(assigning.toDelta());
			Artifact assigned = service.retrieveArtifact(testSet);
			// The count is a Long, hence 1L. A plain 1 would box to an Integer and never be equal.
			assertThat(assigned.getAttribute(UiPathTestSetSchema.NUMBER_OF_TEST_CASES)).isEqualTo(1L);
			assertThat(assigned.getAttribute(UiPathTestSetSchema.TEST_CASES)).extracting(ArtifactLink::getTarget)
					.containsExactly(testCase);
			Artifact inSet = service.retrieveArtifact(testCase);
			// On the test case, its test sets come as container links, so listContainers offers
			// them as well.
			assertThat(inSet.getAttribute(UiPathTestCaseSchema.TEST_SETS)).extracting(ContainerLink::getTarget)
					.containsExactly(testSet);
			assertThat(service.listContainers(inSet, UiPathTestCaseSchema.TEST_SETS))
					.extracting(ContainerLink::getSummary).contains("Release 1");

			ArtifactSchemaScope executionScope = scope(service, "Web Shop", "Test Execution");
			// Only the test set is given. The execution takes its name and its test cases from the
			// set.
			ArtifactWorkingCopy newExecution = new ArtifactWorkingCopy(service.getArtifactCreationSchema(
					executionScope), executionScope, connector.getArtifactHandleSchema(), repository.toHandle());
			newExecution.setAttribute(UiPathTestExecutionCreationSchema.TEST_SET, ArtifactLink.create(testSet));
			ArtifactHandle execution = service.createArtifact(newExecution.toDelta());
			Artifact started = service.retrieveArtifact(execution);
			assertThat(started.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Release 1");
			assertThat(started.getAttribute(UiPathTestExecutionSchema.TEST_SET).getTarget()).isEqualTo(testSet);
			assertThat(started.getAttribute(UiPathTestExecutionSchema.TEST_CASES)).extracting(ArtifactLink::getTarget)
					.containsExactly(testCase);

			ArtifactSchemaScope logScope = scope(service, "Web Shop", "Test Case Log");
			// the logs of the newest execution come first; a log's id names its execution, test case and itself
			List<PartialArtifact> foundLogs = search(service, definition(service,
					UiPathListSearchTypesOperation.SEARCH_PROJECT, logScope));
			// Index 0 is a log of the execution just created, since the newest execution's logs
			// come first.
			ArtifactHandle log = foundLogs.get(0).toHandle();
			// A log id is the execution id, the test case id and the log's own part joined by
			// slashes, e.g. <execution>/<testCase>/<log>. Only the first two parts are checked.
			assertThat(log.getAttribute(UiPathArtifactHandleSchema.ID)).startsWith(execution.getAttribute(
					UiPathArtifactHandleSchema.ID) + "/" + testCase.getAttribute(UiPathArtifactHandleSchema.ID) + "/");
			Artifact logged = service.retrieveArtifact(log);
			// The revision a search reports is the one a read returns, for logs as for
			// requirements.
			assertThat(logged.getRevision()).isEqualTo(foundLogs.get(0).getRevision());
			assertThat(logged.getAttribute(UiPathTestCaseLogSchema.TEST_CASE).getTarget()).isEqualTo(testCase);
			// A log of an execution that has not run yet has the result None.
			assertThat(logged.getAttribute(UiPathTestCaseLogSchema.RESULT).getLabel()).isEqualTo("None");
			// The log holds the test case's steps as they stood when the execution started, in
			// their order.
			assertThat(logged.getAttribute(TestManagementFields.TEST_STEP_RESULTS))
					.extracting(step -> step.getAttribute(TestStepFields.ACTION))
					.containsExactly("Log in", "Enter address", "Pay with card");
			// The log's location names the execution and the test case only, e.g.
			// <url><tenant>/SHOP/testexecution-results/<execution>/<testCase>.
			assertThat(logged.getAttribute(ArtifactFields.LOCATION).toString()).isEqualTo(run.url() + TENANT
					+ "/SHOP/testexecution-results/" + execution.getAttribute(UiPathArtifactHandleSchema.ID) + "/"
					+ testCase.getAttribute(UiPathArtifactHandleSchema.ID));
			// The attachment goes onto the log. The defect made from that log below carries it as
			// well.
			service.createAttachment(log, service.newAttachmentBuilder(logged.createWorkingCopy())
					.setAttribute(AttachmentFields.FILENAME, "screen.png").create(), source(new byte[] { 1, 2, 3 }));
			ArtifactWorkingCopy labelling = logged.createWorkingCopy();
			labelling.setAttribute(UiPathTestCaseLogSchema.LABELS, List.of(ValueWithLabel.create("flaky")));
			service.updateArtifact(labelling.toDelta());
			Artifact labelled = service.retrieveArtifact(log);
			assertThat(labelled.getAttribute(UiPathTestCaseLogSchema.LABELS)).extracting(ValueWithLabel::getLabel)
					.containsExactly("flaky");
			assertThat(labelled.getAttribute(ArtifactFields.ATTACHMENTS)).extracting(Attachment::getFilename)
					.containsExactly("screen.png");

			ArtifactSchemaScope defectScope = scope(service, "Web Shop", "Defect");
			ArtifactWorkingCopy newDefect = new ArtifactWorkingCopy(service.getArtifactCreationSchema(defectScope),
					defectScope, connector.getArtifactHandleSchema(), repository.toHandle());
			// Only the log is given. The summary, requirements, test case, execution and the log's
			// attachments are all taken over from it, as the checks below show.
			newDefect.setAttribute(UiPathDefectCreationSchema.TEST_CASE_LOG, ArtifactLink.create(log));
			ArtifactHandle defect = service.createArtifact(newDefect.toDelta());
			Artifact reported = service.retrieveArtifact(defect);
			assertThat(reported.getAttribute(ArtifactFields.SUMMARY)).isEqualTo("Checkout");
			assertThat(reported.getAttribute(UiPathDefectSchema.REQUIREMENTS)).extracting(ArtifactLink::getTarget)
					.containsExactly(requirement);
			assertThat(reported.getAttribute(UiPathDefectSchema.TEST_CASE_LOG).getTarget()).isEqualTo(log);
			assertThat(reported.getAttribute(UiPathDefectSchema.TEST_CASE).getTarget()).isEqualTo(testCase);
			assertThat(reported.getAttribute(UiPathDefectSchema.TEST_EXECUTION).getTarget()).isEqualTo(execution);
			List<Attachment> attachments = reported.getAttribute(ArtifactFields.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("screen.png");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).containsExactly(1, 2, 3);
			// The log links back to the defect made from it, and the requirement lists the defect,
			// without either of them being written.
			assertThat(service.retrieveArtifact(log).getAttribute(UiPathTestCaseLogSchema.DEFECT).getTarget())
					.isEqualTo(defect);
			assertThat(service.retrieveArtifact(requirement).getAttribute(UiPathRequirementSchema.DEFECTS))
					.extracting(ArtifactLink::getTarget).containsExactly(defect);
			ArtifactWorkingCopy triage = reported.createWorkingCopy();
			triage.setAttribute(UiPathDefectSchema.STATUS, "In Progress");
			triage.setAttribute(UiPathDefectSchema.LINK, "https://tracker.example.com/browse/SHOP-7");
			service.updateArtifact(triage.toDelta());
			Artifact triaged = service.retrieveArtifact(defect);
			assertThat(triaged.getAttribute(UiPathDefectSchema.STATUS)).isEqualTo("In Progress");
			assertThat(triaged.getAttribute(UiPathDefectSchema.LINK))
					.isEqualTo("https://tracker.example.com/browse/SHOP-7");
		}
	}

	/**
	 * Every way of naming an item that isn't there, directly or through a link, ends in one of the
	 * connector's not-found exceptions.
	 */
	@Test
	void missingItemsAndLinksAreTheConnectorsNotFoundFailures() {
		try (StandInRun run = StandInRun.start(new UipathServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			ArtifactSchemaScope requirementScope = scope(service, "Web Shop", "Requirement");
			ArtifactHandle requirement = service.createArtifact(newItem(connector, repository, service,
					requirementScope, "Pay by card").toDelta());

			// an id Test Manager doesn't have, and one that isn't an id at all
			assertThatThrownBy(() -> service.retrieveArtifact(handle(connector, repository, requirementScope,
					"7e570000-0000-4000-8000-00000000ffff"))).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("itemNotFound");
			// A key where an id belongs is rejected by the server as an invalid value. That
			// rejection also surfaces as not found, with the server's message.
			assertThatThrownBy(() -> service.retrieveArtifact(handle(connector, repository, requirementScope,
					"SHOP:1"))).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("id: The value 'SHOP:1'");
			ArtifactWorkingCopy copy = service.retrieveArtifact(requirement).createWorkingCopy();
			// An attachment with an id the server doesn't have. Reading it raises
			// AttachmentNotFoundException, not the artifact exception.
			Attachment gone = service.newAttachmentBuilder(copy)
					.setAttribute(AttachmentFields.ID, "7e570000-0000-4000-8000-00000000fffe")
					.setAttribute(AttachmentFields.FILENAME, "gone.txt").create();
			assertThatThrownBy(() -> service.retrieveAttachment(gone.toHandle(), sink(new ByteArrayOutputStream())))
					.isInstanceOf(AttachmentNotFoundException.class);

			// a test case log is named by execution, test case and log (and variation): anything else is no log
			ArtifactHandle testSet = service.createArtifact(newItem(connector, repository, service,
					scope(service, "Web Shop", "Test Set"), "Nightly").toDelta());
			ArtifactSchemaScope logScope = scope(service, "Web Shop", "Test Case Log");
			// A single id with no execution and test case parts can't name a log, so reading it
			// fails as incomplete.
			ArtifactHandle incompleteLog = handle(connector, repository, logScope,
					"7e570000-0000-4000-8000-000000000001");
			assertThatThrownBy(() -> service.retrieveArtifact(incompleteLog))
					.isInstanceOf(ArtifactNotFoundException.class).hasMessageContaining("incomplete");
			ArtifactSchemaScope defectScope = scope(service, "Web Shop", "Defect");
			ArtifactWorkingCopy defect = new ArtifactWorkingCopy(service.getArtifactCreationSchema(defectScope),
					defectScope, connector.getArtifactHandleSchema(), repository.toHandle());
			// A bad link raises LinkedArtifactNotFoundException naming the kind of the linked
			// item, not the ArtifactNotFoundException a direct read gives.
			defect.setAttribute(UiPathDefectCreationSchema.TEST_CASE_LOG, ArtifactLink.create(incompleteLog));
			assertThatThrownBy(() -> service.createArtifact(defect.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class).hasMessageContaining("test case log");

			// links to items that aren't there: test cases of a set, the test set of an execution
			ArtifactSchemaScope executionScope = scope(service, "Web Shop", "Test Execution");
			ArtifactSchemaScope testCaseScope = scope(service, "Web Shop", "Test Case");
			ArtifactWorkingCopy assigning = service.retrieveArtifact(testSet).createWorkingCopy();
			// hasMessage pins the whole message, not just a part of it.
			assigning.setAttribute(UiPathTestSetSchema.TEST_CASES, List.of(ArtifactLink.create(handle(connector,
					repository, testCaseScope, "7e570000-0000-4000-8000-00000000fffd"))));
			assertThatThrownBy(() -> service.updateArtifact(assigning.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class).hasMessage("Test case not found");
			ArtifactWorkingCopy execution = new ArtifactWorkingCopy(service.getArtifactCreationSchema(
					executionScope), executionScope, connector.getArtifactHandleSchema(), repository.toHandle());
			execution.setAttribute(UiPathTestExecutionCreationSchema.TEST_SET, ArtifactLink.create(handle(connector,
					repository, scope(service, "Web Shop", "Test Set"), "7e570000-0000-4000-8000-00000000fffc")));
			assertThatThrownBy(() -> service.createArtifact(execution.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class).hasMessage("Test set not found");
			ArtifactWorkingCopy newLog = new ArtifactWorkingCopy(service.getArtifactCreationSchema(logScope),
					logScope, connector.getArtifactHandleSchema(), repository.toHandle());
			// Both links point nowhere, and the test case one is the one reported. "checkout"
			// isn't in id form at all.
			newLog.setAttribute(UiPathTestCaseLogCreationSchema.TEST_CASE, ArtifactLink.create(handle(connector,
					repository, testCaseScope, "checkout")));
			newLog.setAttribute(UiPathTestCaseLogCreationSchema.TEST_EXECUTION, ArtifactLink.create(handle(connector,
					repository, executionScope, "7e570000-0000-4000-8000-00000000fffb")));
			assertThatThrownBy(() -> service.createArtifact(newLog.toDelta()))
					.isInstanceOf(LinkedArtifactNotFoundException.class).hasMessage("Test case not found");

			// test executions are found by key straight from their endpoint
			execution.setAttribute(UiPathTestExecutionCreationSchema.TEST_SET, ArtifactLink.create(testSet));
			// The same working copy is reused after its failed create, with its test set link
			// replaced by one to a real set.
			ArtifactHandle started = service.createArtifact(execution.toDelta());
			SearchDefinition byKey = definition(service, UiPathListSearchTypesOperation.SEARCH_FORMATTED_ID,
					executionScope);
			// The execution's key is read back, since it is given at creation.
			byKey.setAttribute(UiPathFormattedIdSearchDefinition.FORMATTED_ID,
					service.retrieveArtifact(started).getAttribute(ArtifactFields.FORMATTED_ID));
			assertThat(search(service, byKey)).extracting(PartialArtifact::toHandle).containsExactly(started);
		}
	}

	/**
	 * Project and type come from the scope, and the id is used as given.
	 */
	private static ArtifactHandle handle(ArtifactConnector connector, ArtifactRepository repository,
			ArtifactSchemaScope scope, String id) {
		return ArtifactHandle.builder(connector, repository)
				.setAttribute(UiPathArtifactHandleSchema.PROJECT, scope.getAttribute(UiPathArtifactSchemaScope.PROJECT))
				.setAttribute(UiPathArtifactHandleSchema.TYPE, scope.getAttribute(UiPathArtifactSchemaScope.TYPE))
				.setAttribute(UiPathArtifactHandleSchema.ID, id).create();
	}

	private static TestStep step(ArtifactService service, ArtifactSchemaScope scope, String action) {
		return service.newTestStepBuilder(scope).setAttribute(TestStepFields.ACTION, action).create();
	}

	/**
	 * Returns the copy uncreated, so callers can set more before createArtifact.
	 */
	private static ArtifactWorkingCopy newItem(ArtifactConnector connector, ArtifactRepository repository,
			ArtifactService service, ArtifactSchemaScope scope, String name) {
		ArtifactWorkingCopy copy = new ArtifactWorkingCopy(service.getArtifactCreationSchema(scope), scope,
				connector.getArtifactHandleSchema(), repository.toHandle());
		copy.setAttribute(ArtifactFields.SUMMARY, name);
		return copy;
	}

	private static SearchDefinition definition(ArtifactService service, SearchType type, ArtifactSchemaScope scope) {
		SearchDefinition definition = service.getSearchDefinition(type);
		definition.setAttribute(ArtifactFields.PROJECT, scope.getAttribute(ArtifactFields.PROJECT));
		definition.setAttribute(ArtifactFields.TYPE, scope.getAttribute(ArtifactFields.TYPE));
		return definition;
	}

	/**
	 * ArrayList.add always returns true, so the visitor never ends the search early.
	 */
	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition search) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				return found.add(result);
			}
		});
		return found;
	}

	/**
	 * The project goes in before the types are listed for the scope. Each label must match exactly
	 * one option.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, String project, String type) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(UiPathArtifactSchemaScope.PROJECT,
				service.listOptions(scope, UiPathArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked(project));
		scope.setAttribute(UiPathArtifactSchemaScope.TYPE,
				service.listOptions(scope, UiPathArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked(type));
		return scope;
	}

	/**
	 * Unchecked cast: a wrong T shows only where the value is used, as a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String identity) {
		return (Field<T>) schema.getFieldByIdentity(identity);
	}

	/**
	 * A repository on the tenant of the stand-in, with the client credentials of the default authenticator.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		// A bare repository comes first, because the authenticator's settings builder takes one.
		// The settings are then attached to a copy of it. Insecure connections are allowed here
		// whatever the URL.
		ArtifactRepository bare = ArtifactRepository.builder(connector).location(url + TENANT)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
		Authenticator authenticator = connector.getDefaultAuthenticator();
		AuthenticationSettingsBuilder settings = authenticator.newAuthenticationSettingsBuilder(bare,
				authenticator.getAuthenticationSchemaScope());
		settings.setAttribute(UiPathClientCredentialsAuthenticationSchema.CLIENT_ID, USER);
		settings.setAttribute(UiPathClientCredentialsAuthenticationSchema.CLIENT_SECRET, secret);
		return bare.copy().authenticationSettings(settings.create()).create();
	}

	/**
	 * A new stream over the same array on each call, so the content can be read more than once.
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
	 * The caller's stream on every call. Closing a ByteArrayOutputStream has no effect, so the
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
