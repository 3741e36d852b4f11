package com.selvovo.connector.gurock.testrail;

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
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.testmanagement.TestStep;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.connector.gurock.testrail.convert.fields.TestRailRichTextFieldConverter;
import com.selvovo.connector.gurock.testrail.model.TestRailType;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactHandleSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailArtifactSchemaScope;
import com.selvovo.connector.gurock.testrail.schema.TestRailFieldTemplates;
import com.selvovo.connector.gurock.testrail.schema.TestRailPersonSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailSectionArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailSectionArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestCaseArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestResultArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestResultArtifactSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestStepResultsCreationSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestStepResultsSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestStepSchema;
import com.selvovo.connector.gurock.testrail.schema.TestRailTestSuiteArtifactCreationSchema;
import com.selvovo.connector.gurock.testrail.search.TestRailDefineCollectionSearchOperation;
import com.selvovo.connector.gurock.testrail.search.TestRailDefineFormattedIdSearchOperation;
import com.selvovo.connector.gurock.testrail.search.TestRailListSearchTypesOperation;
import com.selvovo.stubs.servers.StandInRun;
import com.selvovo.stubs.servers.testrail.TestrailServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The TestRail connector's job run through the SDK against the stand-in of TestRail's REST API.
 */
class TestRailConnectorTest {

	private static final String KIND = "com.selvovo.connector.gurock.testrail";
	private static final String USER = "hub@example.com";
	private static final String SECRET = "Fv8kr9El2mW6nY3iNi5W";

	@Test
	void testCaseJobRunsAgainstTheStandIn() {
		// Each test starts its own run with the same user and password and closes it on exit.
		try (StandInRun run = StandInRun.start(new TestrailServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			// Validation must succeed with the right password before the service is used.
			assertThat(connector.getRepositoryService(repository).validate().isError()).isFalse();
			ArtifactService service = connector.getArtifactService(repository);

			ArtifactSchemaScope scope = service.getArtifactSchemaScope();
			ValueWithLabel project = service.listOptions(scope, TestRailArtifactSchemaScope.PROJECT)
					.getUniqueValueByLabelChecked("Web Shop");

			// a suite and a section in it, made through the connector
			ArtifactWorkingCopy suite = service.newArtifactWorkingCopy(scope(service, TestRailType.TEST_SUITE,
					project));
			suite.setAttribute(TestRailTestSuiteArtifactCreationSchema.NAME, "Payments");
			suite.setAttribute(TestRailTestSuiteArtifactCreationSchema.DESCRIPTION, markdown("Paying *online*"));
			ArtifactHandle suiteHandle = service.createArtifact(suite.toDelta());
			ArtifactWorkingCopy section = service.newArtifactWorkingCopy(scope(service, TestRailType.SECTION,
					project));
			// This field is taken from the section's own schema by template, not from a schema
			// constant.
			Field<ContainerLink> sectionSuite = section.getSchema().getFieldChecked(TestRailFieldTemplates.TEST_SUITE);
			section.setAttribute(sectionSuite, container(service.listContainers(section.toArtifact(), sectionSuite),
					"Payments"));
			section.setAttribute(TestRailSectionArtifactCreationSchema.NAME, "Cards");
			ArtifactHandle sectionHandle = service.createArtifact(section.toDelta());

			ArtifactSchemaScope caseScope = scope(service, TestRailType.TEST_CASE, project);
			Schema schema = service.getArtifactSchema(caseScope);
			// These labels hold for Web Shop, which has no "Device". Mobile App's schema below
			// shows the opposite.
			assertThat(schema.getFields()).extracting(Field::getLabel).contains("Title", "Section", "Priority",
					"Preconditions", "Steps", "Automation Type", "Reviewed", "Browsers").doesNotContain("Device");
			Field<RichText> preconditions = field(schema, "Preconditions");
			Field<List<TestStep>> steps = field(schema, "Steps");
			Field<ValueWithLabel> automation = field(schema, "Automation Type");
			Field<Boolean> reviewed = field(schema, "Reviewed");
			Field<List<ValueWithLabel>> browsers = field(schema, "Browsers");

			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(caseScope);
			// The suite is set before the section containers are listed, so that list is taken
			// from an artifact that already names the suite.
			copy.setAttribute(TestRailTestCaseArtifactSchema.TEST_SUITE, container(
					service.listContainers(copy.toArtifact(), TestRailTestCaseArtifactSchema.TEST_SUITE), "Payments"));
			copy.setAttribute(TestRailTestCaseArtifactSchema.SECTION, container(
					service.listContainers(copy.toArtifact(), TestRailTestCaseArtifactSchema.SECTION), "Cards"));
			copy.setAttribute(TestRailTestCaseArtifactSchema.TITLE, "Pay with an expired card");
			ValueWithLabel high = option(service, copy, TestRailTestCaseArtifactSchema.PRIORITY, "3 - High");
			copy.setAttribute(TestRailTestCaseArtifactSchema.PRIORITY, high);
			copy.setAttribute(TestRailTestCaseArtifactSchema.TEMPLATE, option(service, copy,
					TestRailTestCaseArtifactSchema.TEMPLATE, "Test Case (Steps)"));
			copy.setAttribute(TestRailTestCaseArtifactSchema.TEST_CASE_TYPE, option(service, copy,
					TestRailTestCaseArtifactSchema.TEST_CASE_TYPE, "Functional"));
			// The estimate is 90 minutes and is read back below as 90.
			copy.setAttribute(TestRailTestCaseArtifactSchema.ESTIMATE, Duration.create(90, TimeUnit.MINUTES));
			copy.setAttribute(TestRailTestCaseArtifactSchema.REFERENCES, "REQ-12");
			copy.setAttribute(preconditions, markdown("A card that expired **last month**"));
			copy.setAttribute(steps, List.of(step(service, caseScope, "Enter the card", "The form takes it"),
					step(service, caseScope, "Pay", "The payment is refused")));
			ValueWithLabel selenium = option(service, copy, automation, "Selenium");
			copy.setAttribute(automation, selenium);
			copy.setAttribute(reviewed, true);
			copy.setAttribute(browsers, List.of(option(service, copy, browsers, "Chrome"),
					option(service, copy, browsers, "Safari")));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());

			Artifact created = service.retrieveArtifact(handle);
			assertThat(created.getAttribute(TestRailTestCaseArtifactSchema.TITLE)).isEqualTo(
					"Pay with an expired card");
			assertThat(created.getAttribute(TestRailTestCaseArtifactSchema.SECTION).getTarget()).isEqualTo(
					sectionHandle);
			assertThat(created.getAttribute(TestRailTestCaseArtifactSchema.SECTION).getSummary()).isEqualTo("Cards");
			assertThat(created.getAttribute(TestRailTestCaseArtifactSchema.TEST_SUITE).getTarget()).isEqualTo(
					suiteHandle);
			// options come back with their id alone
			assertThat(created.getAttribute(TestRailTestCaseArtifactSchema.PRIORITY).getId()).isEqualTo(high.getId());
			// 90 minutes come back as 90.
			assertThat(created.getAttribute(TestRailTestCaseArtifactSchema.ESTIMATE).getAsMinutes()).isEqualTo(90);
			assertThat(created.getAttribute(preconditions).getContent()).isEqualTo(
					"A card that expired **last month**");
			assertThat(created.getAttribute(steps)).extracting(step -> step.getAttribute(
					TestRailTestStepSchema.EXPECTED_RESULT).getContent()).containsExactly("The form takes it",
							"The payment is refused");
			// The chained checks require both that the id round-trips and that Selenium's id is
			// "2".
			assertThat(created.getAttribute(automation).getId()).isEqualTo(selenium.getId()).isEqualTo("2");
			assertThat(created.getAttribute(reviewed)).isTrue();
			// Chrome and Safari come back as ids "1" and "3", in the order they were set.
			assertThat(created.getAttribute(browsers)).extracting(ValueWithLabel::getId).containsExactly("1", "3");
			assertThat(created.getAttribute(TestRailTestCaseArtifactSchema.CREATED_BY)
					.getAttribute(TestRailPersonSchema.ID)).isEqualTo("1");
			// The location is the repository URL followed by "/index.php?/cases/view/" and the
			// case id.
			assertThat(created.getAttribute(TestRailTestCaseArtifactSchema.LOCATION).toString()).isEqualTo(
					run.url() + "/index.php?/cases/view/" + created.getAttribute(TestRailTestCaseArtifactSchema.ID));

			ArtifactWorkingCopy update = created.createWorkingCopy();
			update.setAttribute(TestRailTestCaseArtifactSchema.TITLE, "Pay with a card that expired");
			ValueWithLabel critical = option(service, update, TestRailTestCaseArtifactSchema.PRIORITY, "4 - Critical");
			update.setAttribute(TestRailTestCaseArtifactSchema.PRIORITY, critical);
			update.setAttribute(reviewed, false);
			// Setting null clears the references. The check further down expects null back, not an
			// empty string.
			update.setAttribute(TestRailTestCaseArtifactSchema.REFERENCES, null);
			service.updateArtifact(update.toDelta());
			byte[] content = "card: 4000 0000 0000 0069".getBytes(StandardCharsets.UTF_8);
			service.createAttachment(handle, service.newAttachmentBuilder(update)
					.setAttribute(AttachmentFields.FILENAME, "card.txt")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact updated = service.retrieveArtifact(handle);
			assertThat(updated.getAttribute(TestRailTestCaseArtifactSchema.TITLE)).isEqualTo(
					"Pay with a card that expired");
			assertThat(updated.getAttribute(TestRailTestCaseArtifactSchema.PRIORITY).getId()).isEqualTo(
					critical.getId());
			assertThat(updated.getAttribute(reviewed)).isFalse();
			assertThat(updated.getAttribute(TestRailTestCaseArtifactSchema.REFERENCES)).isNull();
			// Steps were not touched by the update and are still both there.
			assertThat(updated.getAttribute(steps)).hasSize(2);
			List<Attachment> attachments = updated.getAttribute(TestRailTestCaseArtifactSchema.ATTACHMENTS);
			assertThat(attachments).extracting(Attachment::getFilename).containsExactly("card.txt");
			ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
			service.retrieveAttachment(attachments.get(0).toHandle(), sink(downloaded));
			assertThat(downloaded.toByteArray()).isEqualTo(content);

			List<PartialArtifact> found = search(service, collection(service, project, TestRailType.TEST_CASE));
			// Only test cases are listed, so the suite and section made above do not count. Three
			// means the new case plus two others.
			assertThat(found).extracting(PartialArtifact::toHandle).contains(handle).hasSize(3);
			// The revision a search reports must equal the one retrieval reports for the same
			// case.
			assertThat(found.stream().filter(result -> result.toHandle().equals(handle)).findFirst().orElseThrow()
					.getRevision()).isEqualTo(updated.getAttribute(TestRailTestCaseArtifactSchema.REVISION));

			// A wrong password for the same user does not throw here. validate() returns an error
			// status that carries AuthenticationFailedException.
			ValidationStatus refused = connector.getRepositoryService(repository(connector, run.url(), "wrong"))
					.validate();
			assertThat(refused.isError()).isTrue();
			assertThat(refused.getException()).isInstanceOf(AuthenticationFailedException.class)
					.hasMessageContaining("Authentication failed");
		}
	}

	@Test
	void testsOfRunsAndPlansTakeResultsWithStepsAndAttachments() {
		try (StandInRun run = StandInRun.start(new TestrailServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactService service = connector.getArtifactService(repository(connector, run.url(), SECRET));
			ValueWithLabel project = service.listOptions(service.getArtifactSchemaScope(),
					TestRailArtifactSchemaScope.PROJECT).getUniqueValueByLabelChecked("Web Shop");

			// the tests of the run and of the plan's run
			List<PartialArtifact> tests = search(service, collection(service, project, TestRailType.TEST));
			// The order is checked. The run's test comes first, and "Pay with a saved card"
			// appears twice because the same case is tested in the run and in the plan's run.
			// tests.get(0) below relies on this order.
			assertThat(tests).extracting(test -> test.getAttribute(TestRailTestArtifactSchema.TITLE)).containsExactly(
					"Pay with a saved card", "Pay with a voucher", "Pay with a saved card");
			ArtifactHandle testHandle = tests.get(0).toHandle();
			Artifact test = service.retrieveArtifact(testHandle);
			assertThat(test.getAttribute(TestRailTestArtifactSchema.TEST_RUN_NAME)).isEqualTo("Release 1.0");
			// The status before any result is added is "3". After the failed result it becomes
			// failed's id.
			assertThat(test.getAttribute(TestRailTestArtifactSchema.STATUS).getId()).isEqualTo("3");
			Artifact testCase = service.retrieveArtifact(test.getAttribute(TestRailTestArtifactSchema.TEST_CASE)
					.getTarget());
			assertThat(testCase.getAttribute(TestRailTestCaseArtifactSchema.TITLE)).isEqualTo("Pay with a saved card");

			ArtifactSchemaScope scope = scope(service, TestRailType.TEST_RESULT, project);
			// Writing goes through the creation schema's "Steps" and "Build". Reading them back
			// later uses the fields of getArtifactSchema, looked up separately.
			Schema schema = service.getArtifactCreationSchema(scope);
			Field<List<TestStep>> stepResults = field(schema, "Steps");
			Field<String> build = field(schema, "Build");
			ArtifactWorkingCopy copy = service.newArtifactWorkingCopy(scope);
			ValueWithLabel failed = option(service, copy, TestRailTestResultArtifactCreationSchema.STATUS, "failed");
			ValueWithLabel passed = option(service, copy, TestRailTestResultArtifactCreationSchema.STATUS, "passed");
			PersonHandle alice = service.retrievePersonHandle(service.newPersonSearchScopeBuilder().create(),
					TestRailPersonSchema.EMAIL, "alice@example.com");
			copy.setAttribute(TestRailTestResultArtifactCreationSchema.TEST, ArtifactLink.create(testHandle));
			copy.setAttribute(TestRailTestResultArtifactCreationSchema.STATUS, failed);
			copy.setAttribute(TestRailTestResultArtifactCreationSchema.ASSIGNED_TO, alice);
			copy.setAttribute(TestRailTestResultArtifactCreationSchema.COMMENT, markdown("Declined by the bank"));
			copy.setAttribute(TestRailTestResultArtifactCreationSchema.ELAPSED, Duration.create(2, TimeUnit.MINUTES));
			copy.setAttribute(TestRailTestResultArtifactCreationSchema.DEFECTS, "BUG-7");
			copy.setAttribute(build, "b42");
			copy.setAttribute(stepResults, List.of(
					service.newTestStepBuilder(scope).setAttribute(TestRailTestStepResultsCreationSchema.CONTENT,
							markdown("Enter the card")).setAttribute(TestRailTestStepResultsCreationSchema.STATUS,
									passed).create(),
					service.newTestStepBuilder(scope).setAttribute(TestRailTestStepResultsCreationSchema.CONTENT,
							markdown("Pay")).setAttribute(TestRailTestStepResultsCreationSchema.ACTUAL_RESULT,
									markdown("Declined")).setAttribute(TestRailTestStepResultsCreationSchema.STATUS,
											failed).create()));
			ArtifactHandle handle = service.createArtifact(copy.toDelta());
			byte[] content = "declined".getBytes(StandardCharsets.UTF_8);
			// The attachment builder takes a working copy, so the created result is retrieved
			// first to get one.
			service.createAttachment(handle, service.newAttachmentBuilder(service.retrieveArtifact(handle)
					.createWorkingCopy()).setAttribute(AttachmentFields.FILENAME, "bank.log")
					.setAttribute(AttachmentFields.SIZE, (long) content.length).create(), source(content));

			Artifact result = service.retrieveArtifact(handle);
			assertThat(result.getAttribute(TestRailTestResultArtifactSchema.TEST).getTarget()
					.getAttribute(TestRailArtifactHandleSchema.ID)).isEqualTo(testHandle.getAttribute(
							TestRailArtifactHandleSchema.ID));
			assertThat(result.getAttribute(TestRailTestResultArtifactSchema.STATUS).getId()).isEqualTo(failed.getId());
			assertThat(result.getAttribute(TestRailTestResultArtifactSchema.ASSIGNED_TO)
					.getAttribute(TestRailPersonSchema.ID)).isEqualTo("2");
			assertThat(result.getAttribute(TestRailTestResultArtifactSchema.COMMENT).getContent()).isEqualTo(
					"Declined by the bank");
			// 2 minutes come back as 120 seconds.
			assertThat(result.getAttribute(TestRailTestResultArtifactSchema.ELAPSED).getAsSeconds()).isEqualTo(120);
			assertThat(result.getAttribute(TestRailTestResultArtifactSchema.SUMMARY)).startsWith(
					"Test Result created on ").endsWith(" (UTC) for Test " + testHandle.getAttribute(
							TestRailArtifactHandleSchema.ID));
			// The result is read through the read schema's field, not the creation field it was
			// written with.
			Field<List<TestStep>> readSteps = field(service.getArtifactSchema(scope), "Steps");
			assertThat(result.getAttribute(readSteps)).extracting(step -> step.getAttribute(
					TestRailTestStepResultsSchema.STATUS).getId()).containsExactly(passed.getId(), failed.getId());
			Field<String> readBuild = field(service.getArtifactSchema(scope), "Build");
			assertThat(result.getAttribute(readBuild)).isEqualTo("b42");
			assertThat(result.getAttribute(TestRailTestResultArtifactSchema.ATTACHMENTS))
					.extracting(Attachment::getFilename).containsExactly("bank.log");

			// the result is found among the run's results, and the test has taken its status
			List<PartialArtifact> results = search(service, collection(service, project, TestRailType.TEST_RESULT));
			// The new result is the only one in the project's result collection.
			assertThat(results).extracting(PartialArtifact::toHandle).containsExactly(handle);
			assertThat(results.get(0).getRevision()).isEqualTo(result.getAttribute(
					TestRailTestResultArtifactSchema.REVISION));
			// The test now reports the status of the result just added.
			assertThat(service.retrieveArtifact(testHandle).getAttribute(TestRailTestArtifactSchema.STATUS).getId())
					.isEqualTo(failed.getId());
		}
	}

	@Test
	void missingItemsSectionMovesAndProjectModesFollowTheConnectorsRules() {
		try (StandInRun run = StandInRun.start(new TestrailServer(USER, SECRET))) {
			ArtifactConnector connector = ConnectorRegistry.builder().create().getConnector(KIND);
			ArtifactRepository repository = repository(connector, run.url(), SECRET);
			ArtifactService service = connector.getArtifactService(repository);
			Options projects = service.listOptions(service.getArtifactSchemaScope(),
					TestRailArtifactSchemaScope.PROJECT);
			ValueWithLabel webShop = projects.getUniqueValueByLabelChecked("Web Shop");
			ValueWithLabel mobileApp = projects.getUniqueValueByLabelChecked("Mobile App");

			// suites are made only in projects of several suites; tests are never made, results never changed
			assertThat(service.getArtifactServiceCapabilities(scope(service, TestRailType.TEST_SUITE, webShop))
					.supportsCreateArtifact()).isTrue();
			assertThat(service.getArtifactServiceCapabilities(scope(service, TestRailType.TEST_SUITE, mobileApp))
					.supportsCreateArtifact()).isFalse();
			assertThat(service.getArtifactServiceCapabilities(scope(service, TestRailType.TEST, webShop))
					.supportsCreateArtifact()).isFalse();
			assertThat(service.getArtifactServiceCapabilities(scope(service, TestRailType.TEST_RESULT, webShop))
					.supportsUpdateArtifact()).isFalse();
			// custom fields take the config of the scope's project
			Schema mobileCase = service.getArtifactSchema(scope(service, TestRailType.TEST_CASE, mobileApp));
			assertThat(mobileCase.getFields()).extracting(Field::getLabel).contains("Device").doesNotContain(
					"Browsers");
			// In Mobile App's config "Device" is a required field.
			assertThat(field(mobileCase, "Device").isRequired()).isTrue();

			// an id that names nothing: not found by retrieval, nothing found by the formatted id search
			List<PartialArtifact> sections = search(service, collection(service, webShop, TestRailType.SECTION));
			ArtifactHandle checkout = handle(sections, "Checkout");
			// This handle is built by hand with an id the server does not hold. A section has no
			// parent test, so PARENT_TEST_ID carries "NotApplicable".
			ArtifactHandle missing = ArtifactHandle.builder(connector, repository)
					.setAttribute(TestRailArtifactHandleSchema.TYPE, TestRailType.SECTION.toValueWithLabel())
					.setAttribute(TestRailArtifactHandleSchema.ID, "999999")
					.setAttribute(TestRailArtifactHandleSchema.PARENT_TEST_ID, "NotApplicable").create();
			assertThatThrownBy(() -> service.retrieveArtifact(missing)).isInstanceOf(ArtifactNotFoundException.class)
					.hasMessageContaining("Field :section_id is not a valid section.");
			assertThat(formattedId(service, TestRailType.SECTION, checkout.getAttribute(
					TestRailArtifactHandleSchema.ID))).extracting(PartialArtifact::toHandle).containsExactly(checkout);
			// An unknown id yields an empty list from the formatted id search, while retrieval by
			// handle throws ArtifactNotFoundException.
			assertThat(formattedId(service, TestRailType.SECTION, "999999")).isEmpty();
			ArtifactHandle test = search(service, collection(service, webShop, TestRailType.TEST)).get(0).toHandle();
			// A result's handle carries the id of its test as PARENT_TEST_ID. Here it names a real
			// test, so only the result id is unknown.
			ArtifactHandle missingResult = ArtifactHandle.builder(connector, repository)
					.setAttribute(TestRailArtifactHandleSchema.TYPE, TestRailType.TEST_RESULT.toValueWithLabel())
					.setAttribute(TestRailArtifactHandleSchema.ID, "999999")
					.setAttribute(TestRailArtifactHandleSchema.PARENT_TEST_ID, test.getAttribute(
							TestRailArtifactHandleSchema.ID)).create();
			assertThatThrownBy(() -> service.retrieveArtifact(missingResult)).isInstanceOf(
					ArtifactNotFoundException.class).hasMessageContaining("Could not find Test Result for Test");

			// a new parent moves the section, one in another project's suite is refused
			Artifact search = service.retrieveArtifact(handle(sections, "Search"));
			ArtifactWorkingCopy move = search.createWorkingCopy();
			move.setAttribute(TestRailSectionArtifactSchema.NAME, "Product search");
			move.setAttribute(TestRailSectionArtifactSchema.PARENT, container(service.listContainers(search,
					TestRailSectionArtifactSchema.PARENT), "Checkout"));
			service.updateArtifact(move.toDelta());
			Artifact moved = service.retrieveArtifact(search.toHandle());
			assertThat(moved.getAttribute(TestRailSectionArtifactSchema.NAME)).isEqualTo("Product search");
			assertThat(moved.getAttribute(TestRailSectionArtifactSchema.PARENT).getTarget()).isEqualTo(checkout);
			// Depth is a Long. After the move under Checkout it is 1.
			assertThat(moved.getAttribute(TestRailSectionArtifactSchema.DEPTH)).isEqualTo(1L);
			ArtifactHandle login = handle(search(service, collection(service, mobileApp, TestRailType.SECTION)),
					"Login");
			ArtifactWorkingCopy away = moved.createWorkingCopy();
			// The link is built by hand to a section of Mobile App. The move into another
			// project's suite is refused with LinkedArtifactNotFoundException.
			away.setAttribute(TestRailSectionArtifactSchema.PARENT, ContainerLink.newBuilder().target(login)
					.summary("Login").create());
			assertThatThrownBy(() -> service.updateArtifact(away.toDelta())).isInstanceOf(
					LinkedArtifactNotFoundException.class).hasMessageContaining("Failed to move section");
		}
	}

	/**
	 * Every repository uses USER, and only the password varies. This lets the refused validation
	 * differ from a working one by the password alone.
	 */
	private static ArtifactRepository repository(ArtifactConnector connector, String url, String secret) {
		return ArtifactRepository.builder(connector).location(url)
				.setAttribute(RepositoryFields.USERNAME, USER).setAttribute(RepositoryFields.PASSWORD, secret)
				.setAttribute(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED, true).create();
	}

	/**
	 * The type is chosen by its label among the options the scope lists, so
	 * TestRailType.getLabel() must match one of them exactly.
	 */
	private static ArtifactSchemaScope scope(ArtifactService service, TestRailType type, ValueWithLabel project) {
		ArtifactSchemaScope scope = service.getArtifactSchemaScope();
		scope.setAttribute(TestRailArtifactSchemaScope.TYPE, service.listOptions(scope,
				TestRailArtifactSchemaScope.TYPE).getUniqueValueByLabelChecked(type.getLabel()));
		scope.setAttribute(TestRailArtifactSchemaScope.PROJECT, project);
		return scope;
	}

	/**
	 * Unlike scope(), the type is set from toValueWithLabel() directly, not looked up among listed
	 * options.
	 */
	private static SearchDefinition collection(ArtifactService service, ValueWithLabel project, TestRailType type) {
		SearchDefinition search = service.getSearchDefinition(TestRailListSearchTypesOperation.SEARCH_TYPE_COLLECTION);
		search.setAttribute(TestRailDefineCollectionSearchOperation.PROJECT, project);
		search.setAttribute(TestRailDefineCollectionSearchOperation.TYPE, type.toValueWithLabel());
		return search;
	}

	private static List<PartialArtifact> formattedId(ArtifactService service, TestRailType type, String id) {
		SearchDefinition search = service.getSearchDefinition(
				TestRailListSearchTypesOperation.SEARCH_TYPE_FORMATTED_ID);
		search.setAttribute(TestRailDefineFormattedIdSearchOperation.TYPE, type.toValueWithLabel());
		search.setAttribute(TestRailDefineFormattedIdSearchOperation.ID, id);
		return search(service, search);
	}

	/**
	 * The first partial whose summary equals the given one is used. If there is none,
	 * NoSuchElementException is thrown.
	 */
	private static ArtifactHandle handle(List<PartialArtifact> found, String summary) {
		return found.stream().filter(result -> summary.equals(result.getAttribute(ArtifactFields.SUMMARY)))
				.findFirst().orElseThrow().toHandle();
	}

	private static ValueWithLabel option(ArtifactService service, ArtifactWorkingCopy copy, Field<?> field,
			String label) {
		return service.listOptions(copy.toArtifact(), field).getUniqueValueByLabelChecked(label);
	}

	/**
	 * The first container with this summary is used. A container without a summary throws
	 * NullPointerException here.
	 */
	private static ContainerLink container(List<ContainerLink> containers, String summary) {
		return containers.stream().filter(container -> container.getSummary().equals(summary)).findFirst()
				.orElseThrow();
	}

	private static TestStep step(ArtifactService service, ArtifactSchemaScope scope, String action, String expected) {
		return service.newTestStepBuilder(scope).setAttribute(TestRailTestStepSchema.CONTENT, markdown(action))
				.setAttribute(TestRailTestStepSchema.EXPECTED_RESULT, markdown(expected)).create();
	}

	private static RichText markdown(String text) {
		return RichText.create(text, TestRailRichTextFieldConverter.RICH_TEXT_MARKDOWN);
	}

	/**
	 * The cast is unchecked. The caller's T is trusted, and a wrong T only fails with a
	 * ClassCastException when the value is used. The label must match exactly, the first match
	 * wins, and no match throws NoSuchElementException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> Field<T> field(Schema schema, String label) {
		return (Field<T>) schema.getFields().stream().filter(field -> field.getLabel().equals(label)).findFirst()
				.orElseThrow();
	}

	private static List<PartialArtifact> search(ArtifactService service, SearchDefinition search) {
		List<PartialArtifact> found = new ArrayList<>();
		service.search(search, new PartialArtifactVisitor() {
			@Override
			public boolean accept(PartialArtifact result) {
				// ArrayList.add always returns true, so this visitor accepts every result it is
				// given and collects all of them in the order they arrive.
				return found.add(result);
			}
		});
		return found;
	}

	private static ContentSource source(byte[] content) {
		return new ContentSource() {
			@Override
			public InputStream openStream() {
				// Each call builds a new stream over the same array, so the content can be read
				// from the start more than once.
				return new ByteArrayInputStream(content);
			}
		};
	}

	private static ContentSink sink(ByteArrayOutputStream out) {
		return new ContentSink() {
			@Override
			public OutputStream openStream() {
				// The same caller-owned buffer is handed out on every call, so if the sink is
				// opened twice, both writes land in one array. Closing a ByteArrayOutputStream has
				// no effect, so the bytes can still be read after the download closes the stream.
				return out;
			}
		};
	}
}
