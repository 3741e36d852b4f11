/*
 * Holds the request class, response class and SOAP action needed to create one artifact type, and
 * builds create requests by reflection from a list of Remedy fields. The constructor is
 * package-private, so instances can only be built inside this package.
 */
package com.selvovo.connector.bmc.remedy.type;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Supporting information and functionality for creating different types of artifacts.
 */
public class CreateSupport {
	private final Class<? extends SoapBody> createRequestClass;
	private final Class<? extends AbstractCreateResponse> createResponseClass;
	private final String soapAction;

	CreateSupport(Class<? extends SoapBody> createRequestClass,
			Class<? extends AbstractCreateResponse> createResponseClass, String soapAction) {
		this.createRequestClass = createRequestClass;
		this.createResponseClass = createResponseClass;
		this.soapAction = soapAction;
	}

	public SoapBody request(List<RemedyField> remedyFields) {
		try {
			// The request class needs a public constructor whose one parameter is declared exactly
			// as List. Any lookup or construction failure, including one thrown by that
			// constructor, is rethrown as ConnectorException.
			Constructor<? extends SoapBody> constructor = createRequestClass.getConstructor(List.class);
			return constructor.newInstance(remedyFields);
		} catch (Exception e) {
			throw new ConnectorException("Error instantiating createRequestClass", e);
		}
	}

	public Class<? extends AbstractCreateResponse> responseClass() {
		return createResponseClass;
	}

	public String soapAction() {
		return soapAction;
	}
}
