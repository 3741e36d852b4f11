/*
 * Mutable worklog entity bound to an artifact model, started either from the model's worklog
 * schema or from an existing LogicalWorklog, and frozen back into a LogicalWorklog.
 */
package com.selvovo.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;

import java.util.Optional;

public class LogicalWorklogWorkingCopy extends MutableEntity implements ModeledEntity {

    private final ArtifactModel artifactModel;

    LogicalWorklogWorkingCopy(ArtifactModel artifactModel) {
        super(extractWorklogSchema(artifactModel));
        this.artifactModel = artifactModel;
    }

    LogicalWorklogWorkingCopy(LogicalWorklog worklog) {
        super(worklog);
        this.artifactModel = worklog.getArtifactModel();
    }

    /**
     * Rebuilds a schema from exactly the model's worklog fields in their order; unlike the test
     * step working copy, no synthetic ID field is appended, so the schema holds only what the
     * model defines.
     */
    private static Schema extractWorklogSchema(ArtifactModel artifactModel) {
        Optional<EntitySchemaModel> worklogSchema = artifactModel.getWorklogSchemaModel();
        // Evaluated within the super call, so a model lacking a worklog schema throws
        // IllegalArgumentException, and getSchemaModel's get() finds a value for copies built
        // here.
        Preconditions.checkArgument(worklogSchema.isPresent(), "Must provide a model with a worklog schema.");
        ImmutableList.Builder<Field<?>> worklogSchemaBuilder = ImmutableList.builder();
        worklogSchemaBuilder.addAll(worklogSchema.get().getSchema().getFields());
        return Schemas.schemaWithFields(worklogSchemaBuilder.build());
    }

    @Override
    public ArtifactModel getArtifactModel() {
        return artifactModel;
    }

    @Override
    public EntitySchemaModel getSchemaModel() {
        return artifactModel.getWorklogSchemaModel().get();
    }

    public LogicalWorklog toLogicalWorklog() {
        return new LogicalWorklog(this);
    }
}
