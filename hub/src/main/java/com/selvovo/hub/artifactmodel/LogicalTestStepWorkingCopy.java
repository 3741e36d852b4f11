/*
 * Builds a mutable test step entity bound to an artifact model, either fresh from the model's test
 * step schema or starting from an existing LogicalTestStep, and turns it back into a
 * LogicalTestStep. A fresh copy's schema is the model's test step fields followed by one extra
 * string field mapped to LogicalTestStepFields.ID.
 */
package com.selvovo.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;

import java.util.Optional;

public class LogicalTestStepWorkingCopy extends MutableEntity implements ModeledEntity {

    private final ArtifactModel artifactModel;

    LogicalTestStepWorkingCopy(ArtifactModel artifactModel) {
        super(extractTestStepSchema(artifactModel));
        this.artifactModel = artifactModel;
    }

    LogicalTestStepWorkingCopy(LogicalTestStep testStep) {
        super(testStep);
        this.artifactModel = testStep.getArtifactModel();
    }

    private static Schema extractTestStepSchema(ArtifactModel artifactModel) {
        Optional<EntitySchemaModel> testStepSchema = artifactModel.getTestStepSchemaModel();
        // Runs inside the super call, so a model without a test step schema fails with
        // IllegalArgumentException before any entity state exists; this also means the get() in
        // getSchemaModel finds a value for copies built here.
        Preconditions.checkArgument(testStepSchema.isPresent(), "Must provide a model with a test step schema.");
        Field<String> syntheticTestStepIdField = Fields.newStringField().mapsTo(LogicalTestStepFields.ID).create();
        ImmutableList.Builder<Field<?>> testStepSchemaBuilder = ImmutableList.builder();
        testStepSchemaBuilder.addAll(testStepSchema.get().getSchema().getFields());
        testStepSchemaBuilder.add(syntheticTestStepIdField);
        return Schemas.schemaWithFields(testStepSchemaBuilder.build());
    }

    @Override
    public ArtifactModel getArtifactModel() {
        return artifactModel;
    }

    @Override
    public EntitySchemaModel getSchemaModel() {
        return artifactModel.getTestStepSchemaModel().get();
    }

    public LogicalTestStep toLogicalTestStep() {
        return new LogicalTestStep(this);
    }
}
