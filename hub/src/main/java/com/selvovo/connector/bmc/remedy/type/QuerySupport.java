/*
 * Describes how to fetch a single artifact of one type by id: the request class, the expected
 * response class and the SOAP action, with requests built through reflection.
 */
package com.selvovo.connector.bmc.remedy.type;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryResponse;

import java.lang.reflect.Constructor;

/**
 * Supporting information and functionality for querying for individual different types of artifacts.
 */
public class QuerySupport {
	private final Class<? extends SoapBody> queryRequestClass;
	private final Class<? extends AbstractQueryResponse> queryResponseClass;
	private final String soapAction;

	QuerySupport(Class<? extends SoapBody> queryRequestClass, Class<? extends AbstractQueryResponse> queryResponseClass, String soapAction) {
		this.queryRequestClass = queryRequestClass;
		this.queryResponseClass = queryResponseClass;
		this.soapAction = soapAction;
	}

	public SoapBody request(String id) {
		try {
			// The request class needs a public constructor taking one String. A missing
			// constructor and a failure inside it both surface as a ConnectorException wrapping
			// the cause.
			Constructor<? extends SoapBody> constructor = queryRequestClass.getConstructor(String.class);
			return constructor.newInstance(id);
		} catch (Exception e) {
			throw new ConnectorException("Error instantiating queryRequestClass", e);
		}
	}

	public Class<? extends AbstractQueryResponse> responseClass() {
		return queryResponseClass;
	}

	public String soapAction() {
		return soapAction;
	}
}
