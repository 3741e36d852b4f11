/*
 * Pushes an artifact delta to Planview over SOAP and serves as the base class for update
 * operations. updateArtifact runs four steps in a fixed order. First come the basic attributes,
 * which each subclass defines. Next come the custom fields, written by a new
 * PlanviewCustomFieldWriter. Then come the worklogs, handled by PlanviewWorklogs using two
 * repository settings and the payroll-code requirement. Last comes the work status, sent through
 * WorkStatusService. All steps share the injected client, conversions, artifactService and
 * stateProvider. The remaining helpers let subclasses read the key, read optional fields, and test
 * whether any basic-attribute template changed.
 */
package com.selvovo.connector.planview.crud;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.UpdateArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.model.workstatus.UpdateWorkStatusRequest;
import com.selvovo.connector.planview.model.workstatus.UpdateWorkStatusResponse;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.schema.PlanviewRepositorySchema;

import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class PlanviewAbstractUpdateArtifactOperation extends UpdateArtifactOperation {

    /**
     * A field counts as a basic attribute by its template, not by the field itself, so any schema
     * field built from one of these templates triggers isBasicAttributesChanged.
     */
    static final Set<FieldTemplate<?>> BASIC_ATTRIBUTE_FIELD_TEMPLATES = ImmutableSet.of(PlanviewFieldTemplates.KEY,
            ArtifactFields.SUMMARY, ArtifactFields.DESCRIPTION, PlanviewFieldTemplates.SCHEDULE_START,
            PlanviewFieldTemplates.SCHEDULE_FINISH, ArtifactFields.PARENT_ARTIFACT,
            PlanviewFieldTemplates.PPL_PARENT, PlanviewFieldTemplates.WORK_ID, PlanviewFieldTemplates.PROJECT);

    @Inject
    SoapClient client;

    @Inject
    Conversions conversions;

    @Inject
    ArtifactService artifactService;

    @Inject
    protected RepositoryStateProvider stateProvider;

    /**
     * Every step receives the same delta and decides for itself whether there is anything to send;
     * for example, the work-status step returns without a call when work status is unchanged.
     */
    protected void updateArtifact(ArtifactDelta artifactDelta) {
        updateBasicAttributes(artifactDelta);
        updateCustomFields(artifactDelta);
        PlanviewWorklogs.updateWorklogs(artifactDelta, client, getWorklogSubmissionStatusValue(),
                updateProtectedWorklogs(), PlanviewRepositoryStateProvider.isPayrollCodeRequired(stateProvider));
        updateWorkStatusField(artifactDelta);
    }

    abstract void updateBasicAttributes(ArtifactDelta artifactDelta);

    void updateCustomFields(ArtifactDelta artifactDelta) {
        ToModelValueConversion conversion = conversions.forEntity(artifactDelta);
        PlanviewCustomFieldWriter writer = new PlanviewCustomFieldWriter(client, conversion);
        writer.updateCustomFields(artifactDelta);
    }

    /**
     * Returns the id of the repository's configured worklog submission status, or an empty string
     * when that repository attribute is unset; the result is passed straight to PlanviewWorklogs.
     */
    protected String getWorklogSubmissionStatusValue() {
        String worklogSubmissionStatusValue = "";

        ValueWithLabel worklogSubmissionStatus = artifactService.getRepository().getAttribute(
                PlanviewRepositorySchema.WORKLOG_SUBMISSION_STATUS);
        if (worklogSubmissionStatus != null) {
            worklogSubmissionStatusValue = worklogSubmissionStatus.getId();
        }

        return worklogSubmissionStatusValue;
    }

    /**
     * An unset repository attribute counts as false, so protected worklogs are updated only when
     * the setting is explicitly enabled.
     */
    protected boolean updateProtectedWorklogs() {
        Boolean updateProtectedWorklogs = artifactService.getRepository().getAttribute(
                PlanviewRepositorySchema.UPDATE_PROTECTED_WORKLOGS);

        return updateProtectedWorklogs == null ? false : updateProtectedWorklogs;
    }

    void updateWorkStatusField(ArtifactDelta artifactDelta) {
        // Returns early so that no SOAP call is made unless work status is among the changed
        // fields.
        if (!artifactDelta.getChangedFields().contains(PlanviewArtifactFields.WORK_STATUS)) {
            return;
        }

        // The request takes both the key and the work status from the full artifact built from the
        // delta, not only from the changed values, and both are read with the checked getter.
        Artifact artifact = artifactDelta.toArtifact();
        UpdateWorkStatusRequest workStatusRequest = new UpdateWorkStatusRequest(getKey(artifact),
                artifact.getAttributeChecked(PlanviewArtifactFields.WORK_STATUS));
        client.createCall("WorkStatusService.svc").soapAction(
                "http://schemas.planview.com/PlanviewEnterprise/Services/WorkStatusService/2012/11/IWorkStatusService2/Update")
                .execute(UpdateWorkStatusResponse.class, workStatusRequest);
    }

    String getKey(Artifact artifact) {
        return artifact.getAttributeChecked(PlanviewArtifactFields.KEY);
    }

    /**
     * Returns null both when the schema lacks the field and when the field exists but holds no
     * value, so callers cannot tell those two cases apart.
     */
    @Nullable
    <T> T getAttributeIfHasField(Artifact artifact, Field<T> field) {
        return artifact.getSchema().hasField(field) ? artifact.getAttribute(field) : null;
    }

    /**
     * Changed fields without a template are dropped before matching, and the result is true as
     * soon as one changed field's template is in BASIC_ATTRIBUTE_FIELD_TEMPLATES.
     */
    boolean isBasicAttributesChanged(ArtifactDelta delta) {
        return delta.getChangedFields().stream().map(Field::getFieldTemplate).filter(Objects::nonNull)
                .anyMatch(fieldTemplate -> BASIC_ATTRIBUTE_FIELD_TEMPLATES.contains(fieldTemplate));
    }

}
