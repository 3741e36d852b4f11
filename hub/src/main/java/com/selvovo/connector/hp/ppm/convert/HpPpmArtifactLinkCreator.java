/*
 * Builds links that point at a task. The REST-based variant first looks up the task's project. The
 * handle builder is then filled with project, id and task type before it is wrapped in an artifact
 * link.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.rest.HpPpmRestProject;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import org.eclipse.jdt.annotation.Nullable;

class HpPpmArtifactLinkCreator {

    /**
     * Returns null when no project is found for the task id, so callers must handle a missing
     * link.
     */
    @Nullable
    ArtifactLink createArtifactLink(RestClient restClient, ArtifactHandleBuilder builder, Long targetTaskId) {
        HpPpmRestProject project = new HpPpmProjectRetriever().getByTaskId(restClient, targetTaskId);
        return (project == null) ? null : createArtifactLink(builder, targetTaskId, project.toValueWithLabel());
    }

    ArtifactLink createArtifactLink(ArtifactHandleBuilder builder, Long id, ValueWithLabel project) {
        builder.setAttribute(HpPpmFields.PROJECT, project);
        builder.setAttribute(HpPpmFields.ID, id);
        // TYPE is always the task type here, so a target handle built this way satisfies
        // HpPpmIsTaskType when used as its scope.
        builder.setAttribute(HpPpmFields.TYPE, HpPpmTypeOptionsOperation.TASK_TYPE);
        return ArtifactLink.create(builder.create());
    }
}
