/*
 * Error body of a Service Desk response as read by Gson; message and reason are converted to
 * strings on read.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class ServiceDeskError {
    @SerializedName("message")
    private Object message;

    @SerializedName("reason")
    private Object reason;

    @SerializedName("detail")
    private Object detail;

    ServiceDeskError() {
    }

    public @Nullable String getMessage() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(message, null);
    }

    public @Nullable String getReason() {
        // Falls back to detail only when reason is absent entirely; a reason that is present but
        // converts to null still wins.
        return (reason == null) ? ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(detail, null)
        		: ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(reason, null);
    }
}
