/*
 * Fetches the definition info of one attribute of one class from the remote service. The
 * constructor only stores the two identifiers plus the SOAP client, repository and scope.
 * retrieveAttributeDefInfo wraps each identifier in a specifier and nests that inner request
 * inside an outer request object. It then runs the request through a new SOAP operation and
 * returns the info carried by the response.
 */
package com.selvovo.connector.serena.dimensionsrm.convert;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDefInfo;
import com.selvovo.connector.serena.dimensionsrm.model.Specifier;
import com.selvovo.connector.serena.dimensionsrm.model.soap.GetAttributeDefInfo;
import com.selvovo.connector.serena.dimensionsrm.model.soap.GetAttributeDefInfoRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.GetAttributeDefInfoResponse;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

public class GetAttributeDefInfoOperation {
	
	private final String classId;
	private final String attributeId;
	private final SoapClient client;
	private final ArtifactRepository repository;
	private final ArtifactSchemaScope scope;
	
	public GetAttributeDefInfoOperation(String classId, String attributeId, SoapClient client,
			ArtifactRepository repository, ArtifactSchemaScope scope) {
		super();
		this.classId = classId;
		this.attributeId = attributeId;
		this.client = client;
		this.repository = repository;
		this.scope = scope;
	}

	/**
	 * Each call builds and sends a fresh request and keeps no result, so calling it twice makes
	 * two remote calls.
	 */
	public AttributeDefInfo retrieveAttributeDefInfo() {
		GetAttributeDefInfoRequest innerRequest = new GetAttributeDefInfoRequest(new Specifier(classId), new Specifier(attributeId));
		GetAttributeDefInfo request = new GetAttributeDefInfo(innerRequest);
		SdrmSoapOperation operation = new SdrmSoapOperation();
		GetAttributeDefInfoResponse response = operation.execute(client, repository, scope, request, GetAttributeDefInfoResponse.class);
		return response.getAttributeDefInfo();
	}
}
