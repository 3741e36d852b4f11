/*
 * Wraps the Tosca workspace REST calls used to create, update, delete and move objects, to link
 * them and to upload attachments. Each public operation first checks out the objects it will
 * change through the shared checkout helper, then issues its REST calls, and in a finally block
 * checks in the whole workspace, so checkouts are released even when a call throws. Creation tasks
 * are GET requests on a task URL, and their response array supplies the UniqueId of the new
 * object. Link changes come from an artifact delta: new links are made by Tosca tasks, and removed
 * links are found with a TQL search and deleted as objects.
 */
package com.selvovo.connector.tricentis.tosca.crud.gateway;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactLinksDelta;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.StreamingPayload;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.crud.ToscaObjectListRetriever;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFields;

import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Proxy for the Tosca EndPoint.
 * This class holds the knowledge about which methods can be called on EndPoint.
 */
public class ToscaGateway {

	private final RestClient client;
	private final String workspace;
	/**
	 * Built in the constructor from the same client and workspace, so the gateway's calls and its
	 * checkouts act on one workspace.
	 */
	private final ToscaGatewayCheckoutHelper checkoutHelper;

	public static ToscaGateway create(RestClient client, String workspace) {
		return new ToscaGateway(client, workspace);
	}

	@VisibleForTesting
	ToscaGateway(RestClient client, String workspace) {
		this.client = client;
		this.workspace = workspace;
		this.checkoutHelper = new ToscaGatewayCheckoutHelper(client, workspace);
	}

	/**
	 * Create methods on Tosca do not take an uniqueId as input that can be used to set attributes afterwards. Therefore the UniqueId of the created object is returned.
	 *
	 * @param parentId parent into which the object is dropped.
	 * @param type of the object needed.
	 * @return String UniqueId of the created object.
	 */
	public String createObject(String parentId, ToscaTypeEnum type) {
		try {
			// The parent is checked out as a linked object, so a missing parent raises
			// LinkedArtifactNotFoundException rather than ArtifactNotFoundException.
			checkoutHelper.checkOutLinkedObject(parentId);
			return callCreateObject(parentId, getMethod(type));
		} finally {
			// Runs whether checkout or creation succeeded or threw, so CheckInAll is always sent
			// once the operation ends.
			checkoutHelper.checkInAll();
		}
	}

	private String callCreateObject(String parentId, String method) {
		ToscaObject[] payload = client.createGet("/{workspace}/object/{id}/task/{method}", workspace, parentId, method)
				.execute(ToscaObject[].class).getPayload();
		// The task answers with an array, and the created object is taken to be its first element.
		return payload[0].getUniqueId();
	}

	/**
	 * Maps a type to the Tosca task name, with the three folder types sharing one task; for
	 * example TC_FOLDER gives "CreateFolder", and a type missing from the switch, such as
	 * EXECUTION_ENTRY, ends in UnsupportedOperationException.
	 */
	private String getMethod(ToscaTypeEnum type) {
		switch (type) {
			case REQUIREMENT:
				return "CreateRequirement";
			case DEFECT:
				return "CreateDefect";
			case TEST_CASE:
				return "CreateTestCase";
			case EXECUTION_LIST:
				return "CreateExecutionList";
			case REQUIREMENT_SET:
				return "CreateRequirementSet";
			case TEST_CASE_FOLDER:
			case EXECUTION_LIST_FOLDER:
			case TC_FOLDER:
				return "CreateFolder";
			default:
				throw new UnsupportedOperationException(MessageFormat.format("Creating artifacts of type [{0}] is not supported.", type));
		}
	}

	public String createExecutionEntry(String parentId, String linkedTestCaseId) {
		try {
			checkoutHelper.checkOutLinkedObject(parentId);
			return callCreateExecutionEntry(parentId, linkedTestCaseId);
		} finally {
			checkoutHelper.checkInAll();
		}
	}
	private String callCreateExecutionEntry(String parentId, String linkedTestCaseId) {
		// objToDrop passes the test case that the new execution entry is created for.
		ToscaObject[] payload = client.createGet("/{workspace}/object/{id}/task/CreateExecutionEntry?objToDrop={linkId}", workspace, parentId, linkedTestCaseId)
				.execute(ToscaObject[].class).getPayload();
		return payload[0].getUniqueId();
	}

	public String createExecutionListsFolderAtExecutionRoot(String parentId) {
		try {
			checkoutHelper.checkOutLinkedObject(parentId);
			// Uses its own task name instead of the CreateFolder task that getMethod would pick
			// for EXECUTION_LIST_FOLDER.
			return callCreateObject(parentId, "CreateExecutionListsFolder");
		} finally {
			checkoutHelper.checkInAll();
		}
	}

	public String createTestCaseLog(String parentId, String linkId, String description, ValueWithLabel status) {
		try {
			// The checkout is taken on parentId, while the result itself is set on the object
			// named by linkId.
			checkoutHelper.checkOutLinkedObject(parentId);
			return callCreateTestCaseLog(linkId, description, status);
		} finally {
			checkoutHelper.checkInAll();
		}
	}


	private String callCreateTestCaseLog(String linkId, String description, ValueWithLabel status) {
		// The status id is appended to the task name, so "Passed" calls SetResultPassed, while
		// "Error" is mapped so that SetResultFailed is called.
		client.createGet("/{workspace}/object/{id}/task/SetResult{result}?DescriptionString={description}", workspace, linkId,
				Objects.equals(status.getId(), "Error") ? "Failed" : status.getId(), description).execute(Void.class);

		// SetResult returns nothing, so the ExecutionLogs association is read afterwards and its
		// last element is returned as the log just written.
		ToscaObject[] executionLogs = client.createGet("/{workspace}/object/{id}/association/ExecutionLogs", workspace, linkId).execute(ToscaObject[].class).getPayload();
		return executionLogs[executionLogs.length - 1].getUniqueId();
	}

	/**
	 * At the moment only REST SetAttribute on Tosca side is used, which takes a ToscaObject as input.
	 * See also CreateObject
	 */
    public void updateObject(ArtifactDelta artifactDelta, ToscaObject toscaObject) {
		try {
			// The staleness check runs before any checkout, so a revision mismatch throws
			// StaleArtifactException before anything is locked.
			checkoutHelper.checkStale(toscaObject);
			checkoutHelper.checkoutArtifacts(toscaObject);

			// The whole ToscaObject is posted to the workspace object endpoint, and links are then
			// changed while the same checkouts are still held.
			callUpdateObject(toscaObject);
			updateArtifactLinks(artifactDelta, toscaObject);
		} finally {
			checkoutHelper.checkInAll();
		}
	}

	private void callUpdateObject(ToscaObject toscaObject) {
		client.createPost("/{workspace}/object", workspace).execute(Void.class, toscaObject);
	}

	public void deleteObject(String id) {
		try {
			// Deleting requires the parent, found through its NodePath, to be checked out as well
			// as the object itself.
			checkoutHelper.checkOutLinkedObject(checkoutHelper.getParent(id).getUniqueId());
			checkoutHelper.checkOutObject(id);
			callDeleteObject(id);
		} finally {
			checkoutHelper.checkInAll();
		}
	}

	private void callDeleteObject(String id) {
	    client.createDelete("/{workspace}/object/{id}", workspace, id).execute(Void.class);
	}

	public void moveObject(ToscaObject toscaObject, ToscaObject objToDrop) {
		try {
			// A move checks out three objects: the destination, the moved object's current parent,
			// and the moved object.
			checkoutHelper.checkOutLinkedObject(toscaObject.getUniqueId());
			checkoutHelper.checkOutLinkedObject(checkoutHelper.getParent(objToDrop.getUniqueId()).getUniqueId());
			checkoutHelper.checkOutObject(objToDrop.getUniqueId());
			callMoveObject(toscaObject, objToDrop);
		} finally {
			checkoutHelper.checkInAll();
		}
	}

	private void callMoveObject(ToscaObject toscaObject, ToscaObject objToDrop) {
		// The Move task is called on the destination, with objToDrop naming the object that moves
		// into it.
		client.createGet("/{workspace}/object/{id}/task/Move?objToDrop={objToDrop}", workspace, toscaObject.getUniqueId(), objToDrop.getUniqueId()).execute(Void.class);
	}

	public void uploadAttachment(String objectId, String filename, StreamingPayload payload) {
		try {
			// Only the object receiving the attachment is checked out; the file name travels as
			// the name query parameter of the PUT.
			checkoutHelper.checkOutObject(objectId);
			callUploadAttachment(objectId, filename, payload);
		} finally {
			checkoutHelper.checkInAll();
		}
	}

	private void callUploadAttachment(String id, String filename, StreamingPayload payload) {
		client.createPut("/{workspace}/object/{id}?name={filename}", workspace, id, filename).execute(Void.class, payload);

	}

	/**
	 * Does no checkout of its own and relies on the caller holding one, as updateObject does. Only
	 * the linked test case and linked defect fields are handled, and within each field new links
	 * are created before removed ones are deleted.
	 */
	public void updateArtifactLinks(ArtifactDelta artifactDelta, ToscaObject toscaObject) {
		ArtifactLinksDelta requirementToTestCaseDelta = artifactDelta.getArtifactLinksDelta(ToscaFields.LINKED_TEST_CASES);
		if (!requirementToTestCaseDelta.isEmpty()) {
			createLinksToTestCases(toscaObject, requirementToTestCaseDelta.getNewValues());
			deleteLinks(toscaObject, requirementToTestCaseDelta.getRemovedValues(), ToscaFields.LINKED_TEST_CASES);
		}

		ArtifactLinksDelta executionEntryToDefectDelta = artifactDelta.getArtifactLinksDelta(ToscaFields.LINKED_DEFECTS);
		if (!executionEntryToDefectDelta.isEmpty()) {
			createLinksToDefects(toscaObject, executionEntryToDefectDelta.getNewValues());
			deleteLinks(toscaObject, executionEntryToDefectDelta.getRemovedValues(), ToscaFields.LINKED_DEFECTS);
		}
	}

	private void deleteLinks(ToscaObject toscaObject, List<ArtifactLink> removed, Field<List<ArtifactLink>> field) {
		for (ArtifactLink link : removed) {
			String targetId = link.getTarget().getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);
			String query;
			// Picks the TQL path from the object to the link to delete: test case links are
			// matched on TestedBy, execution entries reach issues through AllLogs, and other
			// objects go straight to Issues.
			if (field.equals(ToscaFields.LINKED_TEST_CASES)) {
				query = MessageFormat.format("=>return TestCaseLink->TestedBy[UniqueId==\"{0}\"]", targetId);
			} else if (isExecutionEntry(toscaObject)) {
				query = MessageFormat.format("=>AllLogs->return Issues->Issue[UniqueId==\"{0}\"]", targetId);
			} else {
				query = MessageFormat.format("->return Issues->Issue[UniqueId==\"{0}\"]", targetId);
			}

			String linkId = findLinkByQuery(toscaObject.getUniqueId(), query);
			// A null id, from a search that did not find exactly one match, means nothing is
			// deleted for that link.
			if (linkId != null) {
				client.createDelete("/{workspace}/object/{linkId}", workspace, linkId).execute(Void.class);
			}
		}
	}

	/**
	 * @return UniqueId of object that matches query.
	 */
	@Nullable
	private String findLinkByQuery(String objectId, String query) {
		List<ToscaObject> searchResult = new ToscaObjectListRetriever(client, workspace).searchAndReturnIdsSortedByDescendingRevision(objectId, query);
		// this could be empty when deleting a test case
		if (searchResult.size() == 1) {
			return searchResult.get(0).getUniqueId();
		} else {
			return null;
		}
	}

	private void createLinksToTestCases(ToscaObject toscaObject, List<ArtifactLink> newValues) {
		for (ArtifactLink link : newValues) {
			// documentation says the CreateTestCaseLink method adds a link to an object. But it creates the link object.
			ToscaObject response = client.createGet("/{workspace}/object/{id}/task/CreateTestCaseLink", workspace, toscaObject.getUniqueId())
					.execute(ToscaObject[].class).getPayload()[0];
			String targetId = link.getTarget().getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);
			// The link object is created first and then filled in by LinkTestCase, with the target
			// test case as objToDrop and execution lists not linked with the requirement set.
			client.createGet("/{workspace}/object/{linkId}/task/LinkTestCase?objToDrop={targetId}&LinkExecutionListsWithRequirementSet=No", workspace, response.getUniqueId(),
					targetId).execute(Void.class);
		}
	}

	private void createLinksToDefects(ToscaObject toscaObject, List<ArtifactLink> newValues) {
		for (ArtifactLink link : newValues) {
			String targetId = link.getTarget().getAttributeChecked(ToscaArtifactHandleSchema.UNIQUE_ID);
			try {
				linkToDefect(toscaObject, targetId);
			} catch (AuthenticationFailedException | ArtifactNotFoundException e){
				throw e;
			} catch (ConnectorException ce) {
				// Any other connector failure is retried through the log fallback for execution
				// entries only; other object types rethrow it.
				if (isExecutionEntry(toscaObject)) {
					createTestCaseLogIfNeeded(toscaObject, targetId, ce);
				} else {
					throw ce;
				}
			}
		}
	}

	private boolean isExecutionEntry(ToscaObject toscaObject) {
		return toscaObject.getType() == ToscaTypeEnum.EXECUTION_ENTRY;
	}

	private void createTestCaseLogIfNeeded(ToscaObject toscaObject, String targetId, ConnectorException ce) {
		ToscaObject[] associatedExecutionTestCaseLogs = client.createGet("/{workspace}/object/{1}/association/AllLogs", workspace, toscaObject.getUniqueId()).execute(ToscaObject[].class).getPayload();
		// When the entry has no logs, a NoResult log is created and the link is tried once more,
		// and a second failure propagates; when logs already exist, the original failure is
		// rethrown.
		if (associatedExecutionTestCaseLogs.length == 0) {
			createExecutionTestCaseLogNoResult(toscaObject);
			linkToDefect(toscaObject, targetId);
		} else {
			throw ce;
		}
	}

	private void createExecutionTestCaseLogNoResult(ToscaObject toscaObject) {
		// Sets a NoResult result with an empty description, only to give the entry a log the
		// defect can be assigned to.
		client.createGet("/{workspace}/object/{1}/task/SetResultNoResult?DescriptionString=", workspace, toscaObject.getUniqueId()).execute(Void.class);
	}

	private void linkToDefect(ToscaObject toscaObject, String targetId) {
		// The defect is dropped on the object through AssignIssueToTestCaseLog, which builds the
		// link in a single call.
		client.createGet("/{workspace}/object/{1}/task/AssignIssueToTestCaseLog?objToDrop={2}", workspace, toscaObject.getUniqueId(), targetId).execute(Void.class);
	}
}
