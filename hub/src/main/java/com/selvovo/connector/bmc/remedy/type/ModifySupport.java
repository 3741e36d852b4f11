/*
 * Pairs a modify request class with its SOAP action for one artifact type and builds modify
 * requests from Remedy fields by reflection. Unlike create support, it carries no response class.
 */
package com.selvovo.connector.bmc.remedy.type;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Supporting information and functionality for modifying different types of artifacts.
 */
public class ModifySupport {
	private final Class<? extends SoapBody> modifyRequestClass;
	private final String soapAction;

	ModifySupport(Class<? extends SoapBody> modifyRequestClass, String soapAction) {
		this.modifyRequestClass = modifyRequestClass;
		this.soapAction = soapAction;
	}

	public SoapBody request(List<RemedyField> remedyFields) {
		try {
			// The request class needs a public constructor taking exactly List; every reflection
			// or constructor failure becomes a ConnectorException.
			Constructor<? extends SoapBody> constructor = modifyRequestClass.getConstructor(List.class);
			return constructor.newInstance(remedyFields);
		} catch (Exception e) {
			throw new ConnectorException("Error instantiating modifyRequestClass", e);
		}
	}

	public String soapAction() {
		return soapAction;
	}
}
