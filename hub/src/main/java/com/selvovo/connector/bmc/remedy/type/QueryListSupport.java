/*
 * Describes how to search one artifact type: which request and response classes to use and which
 * SOAP action to send. request builds a paged query by calling the request class's constructor
 * through reflection. It passes a qualification string, a start record and a maximum count.
 */
package com.selvovo.connector.bmc.remedy.type;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;

import java.lang.reflect.Constructor;

/**
 * Supporting information and functionality for querying for lists of artifacts (search) for different types of
 * artifacts.
 */
public class QueryListSupport {
	private final Class<? extends AbstractQueryListRequest> queryListRequestClass;
	private final Class<? extends AbstractQueryListResponse<?>> queryListResponseClass;
	private final String soapAction;

	QueryListSupport(Class<? extends AbstractQueryListRequest> queryListRequestClass,
			Class<? extends AbstractQueryListResponse<?>> queryListResponseClass, String soapAction) {
		this.queryListRequestClass = queryListRequestClass;
		this.queryListResponseClass = queryListResponseClass;
		this.soapAction = soapAction;
	}

	public AbstractQueryListRequest request(String qualification, long startRecord, long maxLimit) {
		try {
			// The parameter types are the boxed Long class, so a request class whose constructor
			// takes primitive long is not found and the call ends in a ConnectorException. The
			// primitive arguments below are autoboxed to match.
			Constructor<? extends AbstractQueryListRequest> constructor = queryListRequestClass.getConstructor(
					String.class, Long.class, Long.class);
			return constructor.newInstance(qualification, startRecord, maxLimit);
		} catch (Exception e) {
			throw new ConnectorException("Error instantiating queryListRequestClass", e);
		}
	}

	public Class<? extends AbstractQueryListResponse<?>> responseClass() {
		return queryListResponseClass;
	}

	public String soapAction() {
		return soapAction;
	}
}
