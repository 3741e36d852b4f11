/*
 * Builds the SOAP request for creating a work info entry by reflection, and carries the response
 * class and soap action that go with it. RemedySoapType hands out one instance per ticket type
 * through workInfoCreation().
 */
package com.selvovo.connector.bmc.remedy.type;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;

import java.lang.reflect.Constructor;
import java.util.List;

public class WorkInfoCreateSupport {

	private final Class<? extends SoapBody> workInfoCreateRequestClass;
	private final Class<? extends AbstractCreateResponse> workInfoCreateResponseClass;
	private final String soapAction;

	/*
	 * Package-private; instances are created by the type builder.
	 */
	WorkInfoCreateSupport(Class<? extends SoapBody> workInfoCreateRequestClass, //
			Class<? extends AbstractCreateResponse> workInfoCreateResponseClass, //
			String soapAction) {
		this.workInfoCreateRequestClass = workInfoCreateRequestClass;
		this.workInfoCreateResponseClass = workInfoCreateResponseClass;
		this.soapAction = soapAction;
	}

	/**
	 * Looks up a public constructor whose single parameter is declared exactly as java.util.List
	 * and calls it with remedyFields. A missing constructor, an abstract class or an exception
	 * thrown inside the constructor each surfaces as a ConnectorException with the cause attached.
	 */
	public SoapBody request(List<RemedyField> remedyFields) {
		try {
			Constructor<? extends SoapBody> constructor = workInfoCreateRequestClass
					.getConstructor(new Class[] { List.class });
			return constructor.newInstance(new Object[] { remedyFields });
		} catch (Exception e) {
			throw new ConnectorException("Error instantiating workInfoCreateRequestClass", e);
		}
	}

	public Class<? extends AbstractCreateResponse> responseClass() {
		return workInfoCreateResponseClass;
	}

	public String soapAction() {
		return soapAction;
	}

}
