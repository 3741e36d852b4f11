/*
 * Manages Tosca checkouts for the gateway: it works out which ids an update must lock, checks them
 * out one at a time, and checks in or reverts the whole workspace. Checkout failures are turned
 * into domain exceptions: not-found on the object itself gives ArtifactNotFoundException, and on a
 * related object LinkedArtifactNotFoundException. Other failures revert every checkout and raise
 * RetryOperationException, except on execution entries and test case logs, where they are ignored.
 * It also compares revisions to detect stale updates and resolves a parent from the NodePath
 * attribute.
 */
package com.selvovo.connector.tricentis.tosca.crud.gateway;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.StaleArtifactException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.exceptions.RetryOperationException;
import com.selvovo.connector.tricentis.tosca.ToscaNodePath;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.crud.ToscaObjectListRetriever;
import com.selvovo.connector.tricentis.tosca.crud.ToscaRetrieveToscaObjectOperation;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.rest.ToscaCheckoutArtifactNotFoundException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class ToscaGatewayCheckoutHelper {

	private final RestClient client;
	private final String workspace;

	ToscaGatewayCheckoutHelper(RestClient client, String workspace) {
		this.client = client;
		this.workspace = workspace;
	}

	void checkStale(ToscaObject toscaObject) {
		ToscaObject retrievedObject = retrieveObjectById(toscaObject.getUniqueId());
		// The revision read from the server is compared with the caller's copy, and any difference
		// throws StaleArtifactException.
		if (!retrievedObject.getAttributeRevision().equals(toscaObject.getAttributeRevision())) {
			throw new StaleArtifactException();
		}
	}

	void checkoutArtifacts(ToscaObject toscaObject) {
		String objectId = toscaObject.getUniqueId();
		for (String uniqueId : getUniqueIdsToCheckout(toscaObject)) {
			// Only the object's own id uses checkOutObject; owners, mandates and parent execution
			// lists use the linked variant, so their absence is reported as a linked artifact.
			if (objectId.equals(uniqueId)) {
				checkOutObject(uniqueId);
			} else {
				checkOutLinkedObject(uniqueId);
			}
		}
	}

	private List<String> getUniqueIdsToCheckout(ToscaObject toscaObject) {
		List<String> idList = new ArrayList<>();
		String uniqueId = toscaObject.getUniqueId();
		// A test case log locks its owner and, when found, its test mandate; an execution entry
		// locks its parent execution list instead of itself; any other type locks itself.
		if (toscaObject.getType() == ToscaTypeEnum.EXECUTION_TEST_CASE_LOG) {
			idList.addAll(getExecutionTestCaseLogIdsToCheckout(uniqueId));
		} else if (toscaObject.getType() == ToscaTypeEnum.EXECUTION_ENTRY) {
			idList.add(getParentExecutionListId(uniqueId));
		} else {
			idList.add(uniqueId);
		}
		return idList;
	}

	@VisibleForTesting
	List<String> getExecutionTestCaseLogIdsToCheckout(String id) {
		List<String> idList = new ArrayList<>();
		// The owning object is always added, while the mandate is added only when the search
		// returns exactly one result.
		idList.add(getOwningObjectUniqueId(id));
		String potentialTestMandate = getTestMandateUniqueId(id);
		if (potentialTestMandate != null) {
			idList.add(potentialTestMandate);
		}
		return idList;
	}

	@VisibleForTesting
	String getOwningObjectUniqueId(String id) {
		ToscaObject owningObject = client.createGet("/{workspace}/object/{id}/association/OwningObject", workspace, id).execute(ToscaObject[].class).getPayload()[0];
		return owningObject.getUniqueId();
	}

	@Nullable
	@VisibleForTesting
	String getTestMandateUniqueId(String id) {
		List<ToscaObject> objects = new ToscaObjectListRetriever(client, workspace).searchAndReturnIdsSortedByDescendingRevision(String.valueOf(id), "=>SUPERPART[IsMandate==\"True\"]");
		// Zero or several mandate superparts both give null, so no mandate is checked out.
		return objects.size() == 1 ? objects.get(0).getUniqueId() : null;
	}

	private String getParentExecutionListId(String id) {
		// Searches for the ExecutionList superpart and uses the first result.
		ToscaObject[] result = client.createGet("/{workspace}/object/{id}/task/search?tqlString={tqlString}", workspace, id, "=>SUPERPART:ExecutionList").execute(ToscaObject[].class).getPayload();
		return result[0].getUniqueId();
	}

	void checkOutObject(String id) {
		try {
			checkOut(id);
		} catch (ToscaCheckoutArtifactNotFoundException e) {
			// The new exception has an empty message and keeps the checkout failure as its cause.
			throw new ArtifactNotFoundException("", e);
		}
	}

	void checkOutLinkedObject(String id) {
		try {
			checkOut(id);
		} catch (ToscaCheckoutArtifactNotFoundException e) {
			throw new LinkedArtifactNotFoundException(MessageFormat.format("Artifact with id {0} not found.", id), e);
		}
	}

	private void checkOut(String id) {
		try {
			client.createGet("/{workspace}/object/{id}/task/Checkout", workspace, id).execute(Void.class);
		} catch (ConnectorException ce) {
			// Authentication and not-found failures propagate unchanged, so callers can map
			// not-found to the object or to a linked artifact.
			if (ce instanceof AuthenticationFailedException || ce instanceof ToscaCheckoutArtifactNotFoundException) {
				throw ce;
			}
			ToscaTypeEnum type = retrieveObjectById(id).getType();
			// For execution entries and test case logs the failure is ignored and the method
			// returns without the changes-allowed check.
			if (typeCannotBeCheckedOut(type)) {
				return;
			} else {
				// RevertAll undoes every checkout in the workspace, including earlier ones from
				// the same operation, before a retry is requested.
				revertAll();
				throw new RetryOperationException(new ConnectorException(MessageFormat.format("Failed to checkout object {0}.", id), ce));
			}
		}

		// A successful checkout is checked again by rereading the object, and a change ban is
		// handled like a failed checkout.
		if (!retrieveObjectById(id).isChangesAllowed()) {
			revertAll();
			throw new RetryOperationException(new ConnectorException(MessageFormat.format("Changes not allowed on object {0}.", id)));
		}
	}

	@VisibleForTesting
	ToscaObject retrieveObjectById(String id) {
		return new ToscaRetrieveToscaObjectOperation(client, workspace).retrieveObject(id);
	}

	private boolean typeCannotBeCheckedOut(ToscaTypeEnum type) {
		return type == ToscaTypeEnum.EXECUTION_ENTRY || type == ToscaTypeEnum.EXECUTION_TEST_CASE_LOG;
	}

	@VisibleForTesting
	void revertAll() {
		client.createGet("/{workspace}/task/RevertAll", workspace).execute(Void.class);
	}

	void checkInAll() {
		// Checks in every checkout in the workspace with an empty comment, not just those made by
		// this helper.
		client.createGet("/{workspace}/task/CheckInAll?checkInComment=", workspace).execute(Void.class);
	}

	ToscaObject getParent(String id) {
		ToscaObject toscaObject = retrieveObjectById(id);
		String nodePath = toscaObject.getAttributesAsMap().get("NodePath");
		// The parent path is derived by ToscaNodePath from the NodePath attribute and the object's
		// name, then resolved through the project path query.
		return retrieveObjectByPath(ToscaNodePath.getParentPath(nodePath, toscaObject.getName()));
	}

	private ToscaObject retrieveObjectByPath(String path) {
		return client.createGet("/{workspace}/object/project?path={path}", workspace, path).execute(ToscaObject.class).getPayload();
	}
}
