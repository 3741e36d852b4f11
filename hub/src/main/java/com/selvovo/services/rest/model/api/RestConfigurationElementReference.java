/*
 * Immutable reference to a configuration element that an error relates to; RestApiApplicationError
 * holds a list of these. It records the element's type id and type label, its own id and label,
 * and whether the element still exists. The constructor requires typeId, typeLabel and elementId
 * to be non-null, while elementLabel may be null. toString prints all five values.
 */
package com.selvovo.services.rest.model.api;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Provides details of Tasktop Integration Hub configuration elements, such as
 * models or collections.
 * 
 */
@Schema(name = "ConfigurationElementReference", description = "Provides details of Tasktop Integration Hub configuration elements, such as models or collections.")
public class RestConfigurationElementReference {

    @Schema(description = "An id that uniquely identifies the type of configuration element.")
    private final String typeId;

    @Schema(description = "A label used to identify the type of configuration element, e.g. \"Connection\" or \"Model\".")
    private final String typeLabel;

    @Schema(description = "A label used to identify the configuration element.", required = false)
    private final String elementLabel;

    @Schema(description = "An id that uniquely identifies the configuration element.  While the elementLabel may change (e.g. by renaming the element), the elementId is stable.")
    private final String elementId;

    @Schema(description = "Indicates whether the element exists. When false, indicates that the configuration element has been removed (e.g. by deleting the configuration) after the error occurred.")
    private final boolean exists;

    /**
     * The argument order puts elementId before elementLabel, which differs from the field order,
     * so swapping the two string arguments would still compile.
     */
    public RestConfigurationElementReference(String typeId, String typeLabel, String elementId, String elementLabel,
            boolean exists) {
        super();
        this.typeId = Preconditions.checkNotNull(typeId);
        this.typeLabel = Preconditions.checkNotNull(typeLabel);
        this.elementId = Preconditions.checkNotNull(elementId);
        // elementLabel is the only string left unchecked, which matches the schema marking it as
        // not required.
        this.elementLabel = elementLabel;
        this.exists = exists;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeLabel() {
        return typeLabel;
    }

    public String getElementId() {
        return elementId;
    }

    public String getElementLabel() {
        return elementLabel;
    }

    public boolean isExists() {
        return exists;
    }

    @Override
    public String toString() {
        // The fixed class literal is used instead of getClass(), so a subclass would still print
        // this class's name.
        return MoreObjects.toStringHelper(RestConfigurationElementReference.class).add("typeId", typeId)
                .add("typeLabel", typeLabel).add("elementId", elementId).add("elementLabel", elementLabel)
                .add("exists", exists).toString();
    }

}
