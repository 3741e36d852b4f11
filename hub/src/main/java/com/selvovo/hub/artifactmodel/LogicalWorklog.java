/*
 * Immutable worklog entity made from a LogicalWorklogWorkingCopy, keeping its schema, values and
 * artifact model, and convertible into a plain Worklog.
 */
package com.selvovo.hub.artifactmodel;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;

public class LogicalWorklog extends Entity implements ModeledEntity {

    private final ArtifactModel artifactModel;

    public LogicalWorklog(LogicalWorklogWorkingCopy workingCopy) {
        super(workingCopy.getSchema(), workingCopy);
        this.artifactModel = workingCopy.getArtifactModel();
    }

    @Override
    public ArtifactModel getArtifactModel() {
        return artifactModel;
    }

    @Override
    public EntitySchemaModel getSchemaModel() {
        return artifactModel.getWorklogSchemaModel().get();
    }

    public Worklog toWorklog() {
        WorklogBuilder builder = new WorklogBuilder(getSchema(), false) {
        };
        // allTargetFields takes the builder's fields, and the builder was given this entity's
        // schema, so every field of this entity is copied over.
        EntityAttributeCopier.from(this).to(builder).allTargetFields().copy();
        return builder.create();
    }
}
