package com.selvovo.connector.servicenow.servicedesk.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

/**
 * An object that can be sent to the 'official' ServiceNow Service Desk REST API, returning a list of results. See
 * {@link com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation}
 */
public abstract class StandardQueryRecord<T extends ResultList<?>> extends Record {

    /**
     * Return the class that can be used to receive the list of values returned by the API.
     */
    public abstract @NonNull Class<T> getListClass();

    /**
     * Return the fields, in terms of REST API names for fields, that must be returned by any query for this kind of
     * record.
     */
    public @NonNull List<String> getNecessaryFields() {
        // Copied into a mutable list because getFieldNames may return an immutable one, as
        // ImmutableList.of does.
        List<String> fields = new ArrayList<>(getFieldNames());
        // require the id whenever any fields are requested
        if (!fields.isEmpty()) {
            fields.add("sys_id");
        }
        return fields;
    }

    /**
     * Indicates whether by default queries should expand all the reference items into the user facing model value pairs
     */
    public boolean expandDisplayValues() {
        return false;
    }

    protected abstract @NonNull List<String> getFieldNames();
}
