package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Artifact creation schema.
 */
public class ProjectServerArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

    // PROJECT
    public static final Field<ValueWithLabel> PROJECT = ProjectServerFieldBuilders.project().readOnly().create();

    // NAME
    public static final Field<String> NAME = ProjectServerFieldBuilders.name().create();

    // MANUAL
    public static final Field<Boolean> MANUAL = ProjectServerFieldBuilders.manual().create();

    // PARENT
    public static final Field<ArtifactLink> PARENT = ProjectServerFieldBuilders.parent().create();
}
