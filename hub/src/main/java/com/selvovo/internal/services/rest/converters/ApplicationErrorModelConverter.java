/*
 * Builds a RestApplicationError from an ApplicationError. Plain fields are copied as they are, the
 * detailed message is converted to HTML, and a stack trace is added only when the INCLUDE_STACK
 * system property is true. The error's participant-context handles feed several lookups: artifact
 * handles, worklogs, configuration element references, and the first resolvable ScheduledProcess
 * together with its running state. The lookups that can throw ConfigurationUnavailableException
 * share one try block, and their results start as empty lists and false, so a failure still yields
 * an error model.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorImpact;
import com.selvovo.hub.http.error.DetailedMessageConverter;
import com.selvovo.hub.process.ScheduledProcess;
import com.selvovo.hub.process.ScheduledProcessMonitor;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;
import com.selvovo.services.rest.model.RestApplicationError;
import com.selvovo.services.rest.model.RestScheduledProcess;
import com.selvovo.services.rest.model.api.RestArtifactHandleWithSummary;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;
import com.selvovo.services.rest.model.api.RestWorklog;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ApplicationErrorModelConverter {

    /**
     * A missing property counts as false, so stack traces are left out unless it is set
     * explicitly.
     */
    public static final SystemPropertyKey<Boolean> INCLUDE_STACK = SystemPropertyKey
            .booleanProperty("com.selvovo.services.rest.includeStack");

    private final ConfigurationElementReferenceConverter configurationElementReferenceConverter;

    private final ElementHandleToRestArtifactHandleConverter artifactHandleConverter;

    private final ElementHandleToRestWorklogConverter worklogConverter;

    private final ApplicationErrorInspector errorInspector;

    private final SystemProperties systemProperties;

    private final DetailedMessageConverter detailedMessageConverter;

    private final ElementHandleResolverService elementHandleResolverService;

    /**
     * Reached through get() on each scheduled-process conversion, not held as a direct instance.
     */
    private final Provider<RestScheduledProcessConverter> scheduledProcessConverter;

    private final ScheduledProcessMonitor scheduledProcessMonitor;

    @Inject
    ApplicationErrorModelConverter(ConfigurationElementReferenceConverter configurationElementReferenceConverter,
            ElementHandleToRestArtifactHandleConverter artifactHandleConverter,
            ElementHandleToRestWorklogConverter worklogConverter, ApplicationErrorInspector errorInspector,
            SystemProperties systemProperties, DetailedMessageConverter detailedMessageConverter,
            ElementHandleResolverService elementHandleResolverService,
            Provider<RestScheduledProcessConverter> scheduledProcessConverter,
            ScheduledProcessMonitor scheduledProcessMonitor) {
        this.configurationElementReferenceConverter = configurationElementReferenceConverter;
        this.artifactHandleConverter = artifactHandleConverter;
        this.worklogConverter = worklogConverter;
        this.errorInspector = errorInspector;
        this.systemProperties = systemProperties;
        this.detailedMessageConverter = detailedMessageConverter;
        this.elementHandleResolverService = elementHandleResolverService;
        this.scheduledProcessConverter = scheduledProcessConverter;
        this.scheduledProcessMonitor = scheduledProcessMonitor;
    }

    public RestApplicationError toRestApplicationError(ApplicationError error) {
        String id = error.getId();
        Date created = error.getCreated();
        String code = error.getCode();
        String message = error.getMessage();
        String detailedMessage = detailedMessageConverter.convertToHtml(error.getDetailedMessage());
        // Null unless both the property is enabled and the error carries an exception.
        String stackTrace = getExceptionStackTrace(error);
        String severity = error.getSeverity().name();
        List<RestWorklog> worklogs = ImmutableList.of();
        ErrorImpact impact = error.getImpact();
        List<RestArtifactHandleWithSummary> artifactHandles = ImmutableList.of();
        List<RestConfigurationElementReference> configurationElements = ImmutableList.of();
        // Runs before and outside the try block, so a ConfigurationUnavailableException from this
        // lookup is not caught below.
        RestScheduledProcess relatedScheduledProcess = findRelatedScheduledProcess(error);
        boolean affectsAllIntegrations = false;

        // The steps run in order and assign as they go. If, for example, worklogsOf throws,
        // artifactHandles keeps its converted value. The worklogs, configuration elements and
        // affectsAllIntegrations then keep their defaults: empty lists and false.
        try {
            artifactHandles = artifactHandlesOf(error);
            worklogs = worklogsOf(error);
            configurationElements = configurationElementReferences(error);
            affectsAllIntegrations = errorInspector.affectsAllIntegrations(error);
        } catch (ConfigurationUnavailableException e) {
            // The exception is logged only at trace level and the error is still converted with
            // whatever was gathered.
            LoggerFactory.getLogger(ApplicationErrorModelConverter.class).trace(e.getMessage(), e);
        }

        return new RestApplicationError(id, created, code, affectsAllIntegrations, message, detailedMessage, stackTrace,
                severity, impact, configurationElements, artifactHandles, worklogs, relatedScheduledProcess);
    }

    private @Nullable RestScheduledProcess findRelatedScheduledProcess(ApplicationError error) {
        // Each participant handle is resolved; handles that resolve to nothing are dropped by
        // Optional::stream. The first resolved ScheduledProcess in handle order is used. With
        // none, the result is null.
        return error.getParticipantContext().getElementHandles().stream().map(elementHandleResolverService::resolveSafely).flatMap(Optional::stream)
                .flatMap(TypedStream.instancesOf(ScheduledProcess.class)).findFirst().map(this::toRest).orElse(null);
    }

    private RestScheduledProcess toRest(ScheduledProcess scheduledProcess) {
        // The set of running process ids is read again on each call, so isRunning reflects the
        // monitor at conversion time.
        Set<String> runningProcessIds = scheduledProcessMonitor.getCurrentlyProcessingProcessIds();
        boolean isRunning = runningProcessIds.contains(scheduledProcess.getId());
        // The second argument is passed as null.
        return scheduledProcessConverter.get().toRest(scheduledProcess, null, isRunning);
    }

    @Nullable
    private String getExceptionStackTrace(ApplicationError error) {
        if (systemProperties.getProperty(INCLUDE_STACK).orElse(false) && error.getException() != null) {
            return Throwables.getStackTraceAsString(error.getException());
        }

        return null;
    }

    private List<RestArtifactHandleWithSummary> artifactHandlesOf(ApplicationError error) {
        return artifactHandleConverter
                .toRestArtifactHandles(error.getParticipantContext().getElementHandles());
    }

    private List<RestWorklog> worklogsOf(ApplicationError error) {
        return worklogConverter.toRestWorklogs(error.getParticipantContext().getElementHandles());
    }

    private List<RestConfigurationElementReference> configurationElementReferences(ApplicationError error) {
        return configurationElementReferenceConverter
                .toRestConfigurationElementReferences(error.getParticipantContext().getElementHandles());
    }

    /**
     * The hash depends on the id alone, so two errors with the same id hash equally whatever their
     * other fields.
     */
    public int toHash(ApplicationError error) {
        return error.getId().hashCode();
    }
}
