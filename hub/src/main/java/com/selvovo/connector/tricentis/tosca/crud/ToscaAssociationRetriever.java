/*
 * Fills in the association fields of an already loaded ToscaObject, such as linked objects, test
 * steps and their values, logs and attachments. retrieveAssociations is the entry point and
 * dispatches on the object's type to one helper. Each helper asks the field profile whether a
 * field is wanted before it makes any REST call through the client or any search through
 * listRetriever. Results are written back onto the same object through its setters. Attachments
 * are resolved to full objects through the ToscaRetrieveToscaObjectOperation that the caller
 * passes in, so that operation must be usable for the same workspace.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.StandardFieldSemantics;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.types.testmanagement.TestManagementFields;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.ToscaUrls;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.rest.ToscaQueryBuilder;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToscaAssociationRetriever {

	private final RestClient client;
	private final ArtifactService artifactService;
	private final ArtifactFieldProfile fieldProfile;
	private final ToscaObjectListRetriever listRetriever;
	/**
	 * Workspace id substituted into the {workspace} segment of explicitly built URLs and passed to
	 * the ToscaUrls helpers for attachment and super-requirement lookups.
	 */
	private final String workspace;

	private static final Logger LOGGER = LoggerFactory.getLogger(ToscaRetrieveArtifactOperation.class);

	public ToscaAssociationRetriever(RestClient client, ArtifactService artifactService,
			ArtifactFieldProfile fieldProfile, ToscaObjectListRetriever listRetriever, String workspace) {
		super();
		this.client = client;
		this.artifactService = artifactService;
		this.fieldProfile = fieldProfile;
		this.listRetriever = listRetriever;
		this.workspace = workspace;
	}

	/**
	 * Dispatches on the object's type; types without a case get no associations. A
	 * ConnectorException from any branch is logged as a warning and swallowed, so the object
	 * keeps whatever fields were set before the failure.
	 */
	public void retrieveAssociations(ToscaObject toscaObject, ToscaRetrieveToscaObjectOperation objectRetriever,
			ArtifactSchemaScope scope) {
		try {
			ToscaTypeEnum type = toscaObject.getType();
			switch (type) {
			case REQUIREMENT:
				retrieveRequirementAssociations(toscaObject, objectRetriever, scope);
				break;
			case EXECUTION_TEST_CASE_LOG:
				retrieveExecutionTestCaseLogAssociations(toscaObject);
				break;
			case DEFECT:
			case ISSUE:
				retrieveIssueAssociations(toscaObject, objectRetriever);
				break;
			case TEST_CASE:
				retrieveTestCaseAssociations(toscaObject, objectRetriever);
				break;
			case EXECUTION_ENTRY:
				retrieveExecutionEntryAssociations(toscaObject);
				break;
			case EXECUTION_LIST:
				retrieveExecutionListAssociations(toscaObject, objectRetriever);
				break;
			default:
				break;
			}
		} catch (ConnectorException e) {
			LOGGER.warn("Failed to retrieve associations of {} {}", toscaObject.getType(),
					toscaObject.getUniqueId(), e);
		}
	}

	private void retrieveExecutionListAssociations(ToscaObject toscaObject,
			ToscaRetrieveToscaObjectOperation objectRetriever) {
		addAttachments(toscaObject, objectRetriever);
	}

	private void retrieveExecutionEntryAssociations(ToscaObject toscaObject) {
		// Each field is guarded separately, so only the requested associations cost a request.
		// findLinkedAssociations returns objects that carry nothing but a unique id.
		if (fieldProfile.shouldRetrieve(TestManagementFields.TEST_CASE)) {
			toscaObject.setLinkedTestCase(findLinkedAssociations("TestCase"));
		}
		if (fieldProfile.shouldRetrieve(ToscaFields.LINKED_EXECUTION_TEST_CASE_LOGS)) {
			toscaObject.setLinkedExecutionTestCaseLogs(findLinkedAssociations("AllLogs"));
		}
		if (fieldProfile.shouldRetrieve(ToscaFields.LINKED_DEFECTS)) {
			// Defects are reached in two hops, from the entry through all of its logs to each
			// log's issues, so defects linked only to the entry itself are not included.
			List<ToscaObject> linkedDefects = findLinksByQuery(toscaObject.getUniqueId(), "=>AllLogs=>Issues=>Issue");
			toscaObject.setLinkedDefects(linkedDefects.toArray(new ToscaObject[linkedDefects.size()]));
		}
	}

	private void retrieveTestCaseAssociations(ToscaObject toscaObject,
			ToscaRetrieveToscaObjectOperation objectRetriever) {

		// Business test cases never get execution entries, even when the field is requested. The
		// flag comes from the object's attributes and not from its type.
		if (fieldProfile.shouldRetrieve(ToscaFields.LINKED_EXECUTION_ENTRIES) && !isBusinessTestCase(toscaObject)) {
			toscaObject.setLinkedExecutionEntries(findLinkedAssociations("ExecutionEntries"));
		}

		if (fieldProfile.shouldRetrieve(ToscaFields.TEST_STEPS)) {
			retrieveAndSetTestSteps(toscaObject);
		}

		addAttachments(toscaObject, objectRetriever);
	}

	private void retrieveAndSetTestSteps(ToscaObject toscaObject) {
		// The values are fetched and attached to each step before the list is stored on the test
		// case, so setItems receives steps that already carry their values.
		List<ToscaObject> testSteps = retrieveTestSteps(toscaObject);
		retrieveAndSetTestStepValues(testSteps);
		toscaObject.setItems(testSteps);
	}

	private List<ToscaObject> retrieveTestSteps(ToscaObject toscaObject) {
		// The depth-first search follows "->Items" and returns every item under the test case. The
		// filter keeps only types in TEST_STEP_TYPES, so other items are dropped while the
		// pre-order sequence is kept.
		List<ToscaObject> items = listRetriever.searchAndReturnFullObjectsInDepthFirstPreOrder(
				toscaObject.getUniqueId(), "->Items");
		return items.stream()
				.filter(item -> ToscaTypeEnum.TEST_STEP_TYPES.contains(item.getType()))
				.collect(Collectors.toList());
	}

	private void retrieveAndSetTestStepValues(List<ToscaObject> testSteps) {
		for (ToscaObject testStep : testSteps) {
			ToscaTypeEnum testStepType = testStep.getType();

			// XTest steps (manual and automated) use the ordered association, other test steps the plain one
			String association = "TestStepValues";
			if (testStepType.equals(ToscaTypeEnum.MANUAL_X_TEST_STEP) || testStepType.equals(ToscaTypeEnum.X_TEST_STEP)) {
				// For example, an X_TEST_STEP resolves "TestStepValuesInRightOrder", while any
				// other step type keeps "TestStepValues".
				association += "InRightOrder";
			}

			// One GET is made per step, so a test case with n steps costs n additional requests.
			RestRequest request = client.createGet("/{workspace}/object/{id}/resolvedassociation/{association}",
					workspace, testStep.getUniqueId(), association);
			List<ToscaObject> testStepValues = Arrays
					.asList(request.execute(ToscaObject[].class).getPayload());
			testStep.setTestStepValues(testStepValues);
		}
	}

	private boolean isBusinessTestCase(ToscaObject toscaObject) {
		// Boolean.valueOf returns false for null or for any text other than "true" in any case, so
		// a missing attribute counts as a non-business test case.
		return Boolean.valueOf(toscaObject.getAttributesAsMap().get("IsBusinessTestCase"));
	}

	private void retrieveIssueAssociations(ToscaObject toscaObject, ToscaRetrieveToscaObjectOperation objectRetriever) {
		boolean shouldRetrieveRequirements = fieldProfile.shouldRetrieve(ToscaFields.LINKED_REQUIREMENTS);
		boolean shouldRetrieveTestCaseLogs = fieldProfile.shouldRetrieve(ToscaFields.LINKED_EXECUTION_TEST_CASE_LOGS);

		// The empty default is what the requirement lookup would receive if logs were not fetched.
		// However, the condition below always fetches logs whenever requirements are wanted.
		List<ToscaObject> linkedExecutionTestCaseLogs = ImmutableList.of();

		// Requirements are derived from the linked logs, so the logs are fetched if either field
		// is requested. They are then stored on the object even when only requirements were asked
		// for.
		if (shouldRetrieveRequirements || shouldRetrieveTestCaseLogs) {
			linkedExecutionTestCaseLogs = findLinksByQuery(toscaObject.getUniqueId(),
					new ToscaQueryBuilder().linkedExecutionTestCaseLog());
			toscaObject.setLinkedExecutionTestCaseLogs(linkedExecutionTestCaseLogs
					.toArray(new ToscaObject[linkedExecutionTestCaseLogs.size()]));
		}

		if (shouldRetrieveRequirements) {
			toscaObject.setLinkedRequirements(new ToscaLinkedRequirementsRetriever().findLinkedRequirements(
					linkedExecutionTestCaseLogs, listRetriever));
		}

		addAttachments(toscaObject, objectRetriever);
	}

	private void retrieveExecutionTestCaseLogAssociations(ToscaObject toscaObject) {

		if (fieldProfile.shouldRetrieve(ToscaFields.LINKED_REQUIREMENTS)) {
			List<ToscaObject> linkedRequirements = new ToscaLinkedRequirementsRetriever().findLinkedRequirementsById(
					toscaObject.getUniqueId(), listRetriever);
			toscaObject.setLinkedRequirements(linkedRequirements.toArray(new ToscaObject[linkedRequirements.size()]));
		}

		if (fieldProfile.shouldRetrieve(ToscaFields.LINKED_DEFECTS)) {
			List<ToscaObject> linkedDefects = findLinksByQuery(toscaObject.getUniqueId(), "=>Issues=>Issue");
			toscaObject.setLinkedDefects(linkedDefects.toArray(new ToscaObject[linkedDefects.size()]));
		}
		if (fieldProfile.shouldRetrieve(TestManagementFields.TEST_EXECUTION)) {
			ToscaObject[] linkedExecutionEntry = findLinkedAssociations("ExecutionEntry");
			toscaObject.setLinkedExecutionEntry(linkedExecutionEntry);
		}
		
		if(fieldProfile.shouldRetrieve(TestManagementFields.PREVIOUS_TEST_RESULT)){
			// A new retriever is built for each call and shares this instance's listRetriever.
			ToscaObject previousTestCaseLog = new ToscaPreviousTestCaseLogRetriever(listRetriever).getPreviousTestCaseLog(toscaObject);
			toscaObject.setPreviousTestCaseLog(previousTestCaseLog);
		}

		if (fieldProfile.shouldRetrieve(TestManagementFields.TEST_STEP_RESULTS)) {
			// Test step logs are collected depth-first along "->TestStepLogs" as full objects
			// before their value logs are filled in.
			List<ToscaObject> testStepLogs = listRetriever.searchAndReturnFullObjectsInDepthFirstPreOrder(
					toscaObject.getUniqueId(), "->TestStepLogs");
			retrieveAndSetTestStepValueLogs(testStepLogs);
			toscaObject.setTestStepLogs(testStepLogs);
		}
	}

	private void retrieveAndSetTestStepValueLogs(List<ToscaObject> testStepLogs) {
		for (ToscaObject testStepLog : testStepLogs) {
			ToscaTypeEnum testStepType = testStepLog.getType();
			// Only XTest step logs get value logs; logs of any other type keep whatever value logs
			// they already had.
			if (testStepType.equals(ToscaTypeEnum.EXECUTION_X_TEST_STEP_LOG)) {
				RestRequest request = client.createGet(
						"/{workspace}/object/{id}/resolvedassociation/TestStepValueLogsInRightOrder", workspace,
						testStepLog.getUniqueId());
				List<ToscaObject> testStepValueLogs = Arrays.asList(request
						.execute(ToscaObject[].class).getPayload());
				testStepLog.setTestStepValueLogs(testStepValueLogs);
			}
		}
	}

	private void retrieveRequirementAssociations(ToscaObject toscaObject,
			ToscaRetrieveToscaObjectOperation objectRetriever, ArtifactSchemaScope scope) {
		String id = toscaObject.getUniqueId();

		// A null result means either that PARENT_ARTIFACT is not requested or that the server
		// returned no super requirement; in both cases the existing value is left untouched.
		ToscaObject superRequirement = getSuperRequirement(id);
		if (superRequirement != null) {
			toscaObject.setSuperRequirement(superRequirement);
		}

		// Sub-requirements are fetched only if the schema for this scope has a field with
		// CHILD_ARTIFACTS semantics that the profile wants.
		if (shouldRetrieveChildArtifacts(scope)) {
			toscaObject.setSubRequirements(getSubRequirements());
		}

		if (fieldProfile.shouldRetrieve(ToscaFields.LINKED_TEST_CASES)) {
			List<ToscaObject> linkedTestCases = findLinksByQuery(id, "=>TestCaseLink->TestedBy");
			toscaObject.setLinkedTestCases(linkedTestCases.toArray(new ToscaObject[linkedTestCases.size()]));
		}

		addAttachments(toscaObject, objectRetriever);
	}

	private boolean shouldRetrieveChildArtifacts(ArtifactSchemaScope scope) {
		return artifactService.getArtifactSchema(scope).getFields().stream()
				.filter(field -> field.hasSemantics(StandardFieldSemantics.CHILD_ARTIFACTS))
				.anyMatch(childField -> fieldProfile.shouldRetrieve(childField));
	}

	private ToscaObject[] findLinkedAssociations(String association) {
		ToscaObject[] result = client
				.createGet("/{#Workspace}/object/{#UniqueId}/association/{association}", association)
				.execute(ToscaObject[].class).getPayload();
		// Each returned reference is reduced to a new object that holds only its unique id, and
		// all other returned fields are discarded.
		return Arrays.stream(result).map(this::toscaReferenceToToscaObject).toArray(ToscaObject[]::new);
	}

	private ToscaObject toscaReferenceToToscaObject(ToscaObject reference) {
		ToscaObject object = new ToscaObject();
		object.setUniqueId(reference.getUniqueId());
		return object;
	}

	private void addAttachments(ToscaObject toscaObject, ToscaRetrieveToscaObjectOperation objectRetriever) {
		if (fieldProfile.shouldRetrieve(ArtifactFields.ATTACHMENTS)) {
			List<ToscaObject> attachments = findAttachments(toscaObject.getUniqueId(), objectRetriever);
			toscaObject.setAttachments(attachments);
		}
	}

	private List<ToscaObject> findAttachments(String id, ToscaRetrieveToscaObjectOperation objectRetriever) {
		ToscaObject[] fileAssociations = client.doGet(ToscaUrls.attachmentsMetadataUrl(workspace, id),
				ToscaObject[].class);
		// Each attachment costs one full retrieveObject call. A failure there propagates and is
		// caught by retrieveAssociations.
		return Arrays.stream(fileAssociations).map(assoc -> objectRetriever.retrieveObject(assoc.getUniqueId()))
				.collect(Collectors.toList());
	}

	private ToscaObject[] getSubRequirements() {
		return client.createGet("/{#Workspace}/object/{#UniqueId}/association/SubRequirements")
				.execute(ToscaObject[].class).getPayload();
	}

	private List<ToscaObject> findLinksByQuery(String id, String query) {
		// String.valueOf leaves a String unchanged, except that a null id becomes the text "null".
		return listRetriever.searchAndReturnIdsSortedByDescendingRevision(String.valueOf(id), query);
	}

	@Nullable
	private ToscaObject getSuperRequirement(String id) {
		if (fieldProfile.shouldRetrieve(ArtifactFields.PARENT_ARTIFACT)) {
			ToscaObject[] toscaObject = client.doGet(ToscaUrls.superRequirementUrl(workspace, id),
					ToscaObject[].class);
			// An empty response yields null; when several super requirements are returned, only
			// the first is used.
			return toscaObject.length == 0 ? null : toscaObject[0];
		} else {
			return null;
		}
	}

}
