package com.selvovo.connector.servicenow.servicedesk.model;

import org.eclipse.jdt.annotation.Nullable;

/**
 * NamedItem is used to define common getter methods for models that contain display and storage values.
 */
public interface NamedItem {
    /**
     * Returns the id/storage value of this Service Desk model.
     */
    @Nullable
    String getId();

    /**
     * Returns the label/display value of this Service Desk model.
     */
    @Nullable
    String getLabel();
}
