/*
 * Holds the request class, response class and SOAP action for listing the work info entries of a
 * parent record, and builds list requests reflectively. The request class must have a public
 * constructor taking (String, Long, Long), and request fills it with the parent id, start record
 * and limit. Callers read responseClass and soapAction to set up the SOAP call that carries the
 * built request.
 */
package com.selvovo.connector.bmc.remedy.type;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;

import java.lang.reflect.Constructor;

public class WorkInfoQueryListSupport {

    /**
     * The generated class for the query request.
     */
    private final Class<? extends AbstractQueryListRequest> workInfoQueryListRequestClass;
    /**
     * The generated class for the query response.
     */
    private final Class<? extends AbstractQueryListResponse<?>> workInfoQueryListResponseClass;
    /**
     * The SOAP action (i.e. SOAP endpoint within the SOAP client)
     */
    private final String soapAction;

    /**
     * Package-private, so instances can only be created from within this package; the arguments
     * are stored without checks.
     */
    WorkInfoQueryListSupport(Class<? extends AbstractQueryListRequest> workInfoQueryListRequestClass,
            Class<? extends AbstractQueryListResponse<?>> workInfoQueryListResponseClass, String soapAction) {
        this.workInfoQueryListRequestClass = workInfoQueryListRequestClass;
        this.workInfoQueryListResponseClass = workInfoQueryListResponseClass;
        this.soapAction = soapAction;
    }

    public AbstractQueryListRequest request(String parentId, long startRecord, long maxLimit) {
        try {
            // getConstructor finds only public constructors whose parameter types are exactly
            // String, Long, Long. A request class declaring primitive long parameters would not
            // match, and the lookup would fail into the catch below.
            Constructor<? extends AbstractQueryListRequest> constructor = workInfoQueryListRequestClass.getConstructor(
                    String.class, Long.class, Long.class);
            // startRecord and maxLimit are autoboxed to Long here so that they match the
            // constructor signature.
            return constructor.newInstance(parentId, startRecord, maxLimit);
        } catch (Exception e) {
            // Every reflective failure, including an exception thrown inside the constructor, is
            // wrapped in ConnectorException and keeps the original cause.
            throw new ConnectorException("Error instantiating workInfoQueryListRequestClass", e);
        }

    }

    public Class<? extends AbstractQueryListResponse<?>> responseClass() {
        return workInfoQueryListResponseClass;
    }

    public String soapAction() {
        return soapAction;
    }

}
