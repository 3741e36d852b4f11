/*
 * Builds an artifact for one Project Server task. It reads the project and task ids from the
 * handle, fetches the task over REST, and fills every schema field not already set by the project
 * scope. Each field takes its value from a custom field, a specific task property, the published
 * assignments, or SOAP statusing details for worklogs, or else from a generic lookup on the task
 * by API identity or field identity. Assignments are fetched at most once and shared by the
 * assignee and worklog fields. The REST and SOAP clients, conversions, field profile and
 * repository are injected into fields.
 */
package com.selvovo.connector.microsoft.projectserver.crud;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.artifact.RetrieveArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.model.rest.AssignmentWithResource;
import com.selvovo.connector.microsoft.projectserver.model.rest.AssignmentsResponse;
import com.selvovo.connector.microsoft.projectserver.model.rest.Task;
import com.selvovo.connector.microsoft.projectserver.model.soap.ReadAssignmentsRequest;
import com.selvovo.connector.microsoft.projectserver.model.soap.ReadAssignmentsResponse;
import com.selvovo.connector.microsoft.projectserver.model.soap.StatusingAssignment;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerCustomFields;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldPropertyKeys;
import com.selvovo.connector.microsoft.projectserver.schema.ProjectServerFieldTemplates;
import com.selvovo.connector.microsoft.projectserver.soap.ProjectServerSoapService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectServerRetrieveArtifactOperation extends RetrieveArtifactOperation {

    private final Logger LOGGER = LoggerFactory.getLogger(ProjectServerRetrieveArtifactOperation.class);

    @Inject
    private RestClient restClient;

    @Inject
    private Conversions conversions;

    @Inject
    private SoapClient soapClient;

    @Inject
    private ArtifactFieldProfile profile;

    @Inject
    private ArtifactRepository repository;

    @Override
    protected Artifact retrieveArtifact(ArtifactHandle handle) throws ArtifactNotFoundException {
        // The project value is put into the new scope so the artifact keeps it; fields in that
        // scope are then skipped when filling values.
        ValueWithLabel project = handle.getAttributeChecked(ArtifactFields.PROJECT);
        ToModelValueConversion conversion = conversions.forEntity(handle);
        // Both ids go through the handle's conversion to UUID, and checkNotNull throws if a
        // conversion yields null.
        UUID taskUid = toUUID(conversion, ProjectServerFieldTemplates.ID);
        UUID projectUid = toUUID(conversion, ArtifactFields.PROJECT);
        ArtifactSchemaScope scope = newArtifactSchemaScope();
        scope.setAttribute(ArtifactFields.PROJECT, project);
        return buildArtifact(scope, projectUid, taskUid);
    }

    private Artifact buildArtifact(ArtifactSchemaScope scope, UUID projectUid, UUID taskUid) {
        final ArtifactWorkingCopy workingCopy = newArtifactWorkingCopy(scope);
        final ToEntityValueConversion conversion = conversions.forEntity(workingCopy);
        final Task task = new ProjectServerTaskRetriever(restClient, profile).retrieveTask(taskUid);
        // One list serves both ASSIGNEES and WORKLOGS, so the REST call runs once per artifact.
        List<AssignmentWithResource> assignments = retrieveAssignmentsIfNecessary(taskUid, projectUid);
        for (final Field<?> field : getNonSchemaScopeFields(scope, workingCopy)) {
            final Object value;
            // The custom-field test comes first: the property must be present and true, and
            // checkNotNull throws if it is present but null.
            if (field.hasProperty(ProjectServerCustomFields.CUSTOM_FIELD)
                    && Preconditions.checkNotNull(field.getProperty(ProjectServerCustomFields.CUSTOM_FIELD))) {
                if (field.getType().equals(ValueWithLabel.class)) {
                    // Lookup-style custom fields come back as a map whose "results" list holds the
                    // values. Only the first value is used, and an empty list gives no value.
                    value = getFirstResult(task, field);
                } else {
                    value = task.getCustomField(field);
                }
            } else if (ArtifactFields.FORMATTED_ID.equals(field.getFieldTemplate())) {
                // The formatted id is the task's outline position.
                value = task.getOutlinePosition();
            } else if (ArtifactFields.REVISION.equals(field.getFieldTemplate())) {
                // The revision is the task's modified value.
                value = task.getModified();
            } else if (ArtifactFields.PARENT_ARTIFACT.equals(field.getFieldTemplate())) {
                value = task.getParentId();
            } else if (ArtifactFields.ASSIGNEES.equals(field.getFieldTemplate())) {
                // Empty when neither assignees nor worklogs are to be retrieved.
                value = assignments;
            } else if (ArtifactFields.WORKLOGS.equals(field.getFieldTemplate())) {
                value = retrieveDetailedAssignments(assignments);
            } else if (ProjectServerFieldTemplates.PREDECESSORS.equals(field.getFieldTemplate())) {
                value = task.getPredecessors();
            } else if (field.hasProperty(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY)) {
                // An API identity property overrides the field's own identity as the key into the
                // task.
                value = task.get(field.getPropertyChecked(ProjectServerFieldPropertyKeys.API_FIELD_IDENTITY));
            } else {
                value = task.get(field.getIdentity());
            }
            // Null values are passed to the conversion as well, so the field gets whatever null
            // converts to.
            apply(conversion, field, value);
        }
        return workingCopy.toArtifact();
    }

    private List<AssignmentWithResource> retrieveAssignmentsIfNecessary(UUID taskUid, UUID projectUid) {
        // Otherwise a new empty list is returned, which gives empty assignees and no SOAP call for
        // worklogs.
        if (profile.shouldRetrieve(ArtifactFields.ASSIGNEES) || profile.shouldRetrieve(ArtifactFields.WORKLOGS)) {
            return getPublishedAssignments(projectUid, taskUid);
        } else {
            return new ArrayList<>();
        }
    }

    private List<AssignmentWithResource> getPublishedAssignments(UUID projectUid, UUID taskUid) {
        // Reads published assignments, including Modified, with the resource expanded to its id.
        return restClient
                .createGet("/ProjectServer/Projects('{projectId}')/Tasks('{taskId}')/Assignments"
                        + "?$expand=Resource&$select=Id,Resource/Id,Modified", projectUid, taskUid)
                .execute(AssignmentsResponse.class).getPayload().getAssignments();
    }

    private List<Field<?>> getNonSchemaScopeFields(ArtifactSchemaScope scope, ArtifactWorkingCopy workingCopy) {
        // Keeps only fields the scope schema lacks, so the project field set above is not
        // overwritten.
        return workingCopy.getSchema().getFields().stream().filter(field -> !scope.getSchema().hasField(field))
                .collect(Collectors.toList());
    }

    private UUID toUUID(ToModelValueConversion conversion, FieldTemplate<?> field) {
        return Preconditions.checkNotNull(conversion.convertValueOf(field).to(UUID.class));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private String getFirstResult(Task task, Field<?> customField) {
        // Lookup custom fields are read as a map with a "results" list; any other shape fails the
        // cast.
        Map<String, Object> value = (Map<String, Object>) task.getCustomField(customField);
        if (value == null) {
            return null;
        }
        List<String> results = (List<String>) value.get("results");
        // For example results ["A", "B"] gives "A", and an empty list gives null.
        return results.isEmpty() ? null : results.get(0);
    }

    private void apply(ToEntityValueConversion conversion, Field<?> field, @Nullable Object value) {
        conversion.convert(value).applyTo(field);
    }

    private List<StatusingAssignment> retrieveDetailedAssignments(List<AssignmentWithResource> assignments) {
        // Any authenticator id containing this text gets no worklogs, because the SOAP statusing
        // call is not used with it; the default authentication (the repository's own user and
        // password) may have no authentication settings at all.
        if (!repository.usesDefaultAuthentication()
                && repository.getAuthenticationSettings().getAuthenticatorId().contains("AzureActiveDirectory")) {
            LOGGER.warn("Authentication with OAuth2 does not support worklogs");
            return Collections.emptyList();
        } else if (assignments.isEmpty() || !profile.shouldRetrieve(ArtifactFields.WORKLOGS)) {
            return Collections.emptyList();
        } else {
            ReadAssignmentsRequest assignmentRequest = new ReadAssignmentsRequest();
            for (AssignmentWithResource assignment : assignments) {
                // All assignment ids go into one ReadAssignments request.
                assignmentRequest.addAssignmentUid(assignment.getAssignmentUid());
            }
            try {
                ReadAssignmentsResponse assignmentsResponse = soapClient
                        .createCall(ProjectServerSoapService.Statusing.getPath())
                        .soapAction("http://schemas.microsoft.com/office/project/server/webservices/Statusing/ReadAssignments")
                        .execute(ReadAssignmentsResponse.class, assignmentRequest).getBody();
                return assignmentsResponse.getAssignments();
            } catch (ConnectorException e) {
                // A SOAP failure is logged at debug level and yields no worklogs, so the artifact
                // is still built.
                LOGGER.debug(e.getMessage(), e);
                return Collections.emptyList();
            }
        }
    }
}
