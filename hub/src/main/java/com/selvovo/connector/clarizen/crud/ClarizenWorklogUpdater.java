/*
 * Writes an artifact delta's worklog changes to Clarizen Timesheet records, in this order: new
 * entries are created with PUT and linked to the artifact, changed ones are posted to their own
 * ID, and removed ones are deleted. Each entry is rebuilt as an item from its schema fields, with
 * the duration sent in minutes. After all requests the updater blocks on a condition that, when
 * entries were removed, waits for the artifact's last-modified revision to change.
 */
package com.selvovo.connector.clarizen.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.WorklogsDelta;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;
import com.selvovo.connector.clarizen.model.ClarizenItem;
import com.selvovo.connector.clarizen.model.query.ClarizenDuration;
import com.selvovo.connector.clarizen.schema.ClarizenFieldTemplates;
import com.selvovo.connector.clarizen.schema.ClarizenWorklogCreationSchema;
import com.selvovo.connector.clarizen.schema.ClarizenWorklogSchema;

import java.math.BigDecimal;
import java.math.MathContext;

public class ClarizenWorklogUpdater {
    private final RestClient client;
    private final Conversions conversions;

    ClarizenWorklogUpdater(RestClient client, Conversions conversions) {
        this.client = client;
        this.conversions = conversions;
    }

    public void updateWorklogs(ArtifactDelta delta) {
        WorklogsDelta worklogsDelta = delta.getWorklogsDelta();

        for (Worklog worklog : worklogsDelta.getNewValues()) {
            createWorklog(worklog, delta);
        }
        for (Worklog worklog : worklogsDelta.getChangedValues()) {
            updateWorklog(worklog);
        }
        for (Worklog worklog : worklogsDelta.getRemovedValues()) {
            deleteWorklog(worklog);
        }

        // The wait runs even when nothing was removed; in that case the condition is already true
        // on its first check.
        new ClarizenGuardedSuspender().await(new ClarizenWorklogsHaveBeenDeletedCondition(
                delta.toArtifact().getAttributeChecked(ClarizenFieldTemplates.EXTERNAL_ID), delta, conversions,
                client));
    }

    private void createWorklog(Worklog worklog, ArtifactDelta delta) {
        ClarizenItem item = buildItemFromWorklog(worklog);
        // Only newly created entries carry the WorkItem link that ties the Timesheet to the
        // artifact; updates do not send it.
        item.setAttribute("WorkItem", ClarizenTypeIdUtility.buildTypeId(delta.toArtifact().toHandle()));
        client.createPut("/data/objects/Timesheet").execute(ClarizenItem.class, item);
    }

    private void updateWorklog(Worklog worklog) {
        ClarizenItem item = buildItemFromWorklog(worklog);
        client.createPost(String.format("/data/objects/Timesheet/%s", worklog.getAttributeChecked(ClarizenWorklogSchema.ID))).execute(ClarizenItem.class,
                item);
    }

    private void deleteWorklog(Worklog worklog) {
        String id = worklog.getAttribute(ClarizenWorklogSchema.ID);
        client.createDelete(String.format("/data/objects?id=/Timesheet/%s", id)).execute(ClarizenItem.class);
    }

    private ClarizenItem buildItemFromWorklog(Worklog worklog) {
        ClarizenItem item = new ClarizenItem();
        ToModelValueConversion modelConversion = conversions.forEntity(worklog);

        worklog.getSchema().getFields().stream().forEach(field -> setAttribute(worklog, field, modelConversion, item));
        return item;
    }

    private void setAttribute(Worklog worklog, Field<?> field, ToModelValueConversion modelConversion, ClarizenItem item) {
        String clarizenFieldId = field.getIdentity();
        // Duration is matched first, so it is sent under the key "duration" without the read-only
        // and empty checks that apply to the other fields.
        if (ClarizenWorklogSchema.DURATION.getIdentity().equals(clarizenFieldId)) {
            item.setAttribute("duration", getDuration(worklog));
        } else if (!field.isReadOnly() && !worklog.isAttributeEmpty(field)) {
            // Other fields are sent under their own identity as the key, with their values
            // converted to String.
            item.setAttribute(clarizenFieldId, modelConversion.convertValueOf(field).to(String.class));
        }
    }

    private ClarizenDuration getDuration(Worklog worklog) {
        Long durationInMilliseconds = worklog.getAttributeChecked(ClarizenWorklogCreationSchema.DURATION).getAsMilliseconds();
        return new ClarizenDuration(convertMillisecondsToMinutes(durationInMilliseconds));
    }

    private Double convertMillisecondsToMinutes(Long milliseconds) {
        // DECIMAL64 keeps 16 significant digits, so non-terminating quotients do not throw; for
        // example, 5,400,000 ms gives 90.0 minutes and 100 ms gives about 0.00166667.
        return BigDecimal.valueOf(milliseconds).divide(BigDecimal.valueOf(60000.0), MathContext.DECIMAL64).doubleValue();
    }
}
