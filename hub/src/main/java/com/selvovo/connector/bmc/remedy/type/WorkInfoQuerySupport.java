/*
 * Holds the request class, response class and SOAP action for querying a single work info record,
 * and builds that request reflectively from an id. The request class must have a public
 * constructor that takes one String.
 */
package com.selvovo.connector.bmc.remedy.type;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryResponse;

import java.lang.reflect.Constructor;

public class WorkInfoQuerySupport {

    /**
     * The generated class for the query request.
     */
    private final Class<? extends SoapBody> workInfoQueryRequestClass;
    /**
     * The generated class for the query response.
     */
    private final Class<? extends AbstractQueryResponse> workInfoQueryResponseClass;
    /**
     * The SOAP action (i.e. SOAP endpoint within the SOAP client)
     */
    private final String soapAction;

    WorkInfoQuerySupport(Class<? extends SoapBody> workInfoQueryRequestClass,
            Class<? extends AbstractQueryResponse> workInfoQueryResponseClass, String soapAction) {
        this.workInfoQueryRequestClass = workInfoQueryRequestClass;
        this.workInfoQueryResponseClass = workInfoQueryResponseClass;
        this.soapAction = soapAction;
    }

    public SoapBody request(String id) {
        try {
            // Only a public constructor with exactly one String parameter matches. If there is
            // none, NoSuchMethodException is raised and handled below.
            Constructor<? extends SoapBody> constructor = workInfoQueryRequestClass.getConstructor(String.class);
            return constructor.newInstance(id);
        } catch (Exception e) {
            // Lookup, access and constructor failures all surface as ConnectorException with the
            // original cause attached.
            throw new ConnectorException("Error instantiating workInfoQueryRequestClass", e);
        }
    }

    public Class<? extends AbstractQueryResponse> responseClass() {
        return workInfoQueryResponseClass;
    }

    public String soapAction() {
        return soapAction;
    }

}
