/*
 * Resolves the requirement set that holds a requirement. It climbs the super-requirement chain to
 * the topmost requirement, queries that requirement's RequirementSet association, and fetches the
 * full set object. Each lookup takes only the first element of the returned array.
 */
package com.selvovo.connector.tricentis.tosca.crud;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.connector.tricentis.tosca.ToscaUrls;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaRequirementSetRetriever {

	private final RestClient client;
	private final String workspace;

	public ToscaRequirementSetRetriever(RestClient client, String workspace) {
		this.client = client;
		this.workspace = workspace;
	}

	public ToscaObject getRequirementSet(ToscaObject toscaObject) {
		ToscaObject req =  null;
		ToscaObject superReq = toscaObject;
		// For a chain where R3 is under R2 and R2 is under R1, the loop visits R3, R2 and R1, then
		// stops when R1 has no super requirement, leaving req at R1. A requirement with no parent
		// stays itself.
		do {
			req = superReq;
			superReq = getSuperRequirement(req.getUniqueId());
		   } while(superReq != null);

		ToscaObject[] toscaObjects = client.doGet(
				UriUtil.replacePathSegments("/{0}/object/{1}/association/RequirementSet", workspace, req.getUniqueId()),
				ToscaObject[].class);
		ToscaObject payload = getOnlyToscaObject(toscaObjects);
		// The error message names the starting object, not the topmost requirement whose
		// association was queried.
		if (payload == null) {
			throw new ConnectorException(MessageFormat.format("Requirement set cannot be found for Object with ID: {0}. ", toscaObject.getUniqueId()));
		}
		
		return new ToscaRetrieveToscaObjectOperation(client, workspace).retrieveObject(payload.getUniqueId());
	}

	private @Nullable ToscaObject getSuperRequirement(String id) {
		ToscaObject[] toscaObjects = client.doGet(ToscaUrls.superRequirementUrl(workspace, id), ToscaObject[].class);
		return getOnlyToscaObject(toscaObjects);
	}

	private @Nullable ToscaObject getOnlyToscaObject(ToscaObject[] toscaObject) {
		return toscaObject.length == 0 ? null
				: toscaObject[0];
	}
}
