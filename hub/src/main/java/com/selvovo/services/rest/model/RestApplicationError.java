/*
 * A REST application error that adds three things to the fields held by its base class: whether it
 * affects all integrations, a stack trace and a related scheduled process. toFormattedMessage
 * renders the code, the message and, when present, the stack trace as one text.
 * RestApplicationErrors joins these texts into a single listing.
 */
package com.selvovo.services.rest.model;

import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.services.rest.model.api.RestApiApplicationError;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;
import com.selvovo.services.rest.model.api.RestWorklog;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class RestApplicationError extends RestApiApplicationError {
    private final boolean affectsAllIntegrations;
    private final String stackTrace;
    private final RestScheduledProcess relatedScheduledProcess;

    public RestApplicationError(String id, Date created, String code, boolean affectsAllIntegrations, String message,
            String detailedMessageHtml, String stackTrace, String severity, @NonNull ErrorImpact impact,
            List<RestConfigurationElementReference> elements, List<RestArtifactHandleWithSummary> artifactHandles,
            List<RestWorklog> timeEntries, RestScheduledProcess relatedScheduledProcess) {
        // The base constructor takes impact last, unlike the parameter order of this constructor.
        super(id, created, code, message, detailedMessageHtml, severity, elements, artifactHandles, timeEntries, impact);

        this.affectsAllIntegrations = affectsAllIntegrations;
        this.stackTrace = stackTrace;
        this.relatedScheduledProcess = relatedScheduledProcess;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public boolean isAffectsAllIntegrations() {
        return affectsAllIntegrations;
    }

    public RestScheduledProcess getRelatedScheduledProcess() {
        return relatedScheduledProcess;
    }

    /**
     * For code "E1" and message "Failed" with no stack trace, the result is "E1: Failed". When a
     * trace exists, the trace block follows directly after the message.
     */
    public String toFormattedMessage() {
        return MessageFormat.format("{0}: {1}{2}", getCode(), getMessage(), getStackTraceMessage());
    }

    private String getStackTraceMessage() {
        if (stackTrace == null) {
            return "";
        }
        // The header starts on a new line after the message. The closing marker follows the trace
        // text after a tab, with no newline added, so it sits on the trace's last line unless the
        // trace ends with a newline.
        return "\nBegin stack trace for error:\n" + stackTrace + "\tEnd stack trace";
    }
}
