/*
 * Builds the general-purpose "Artifact" model out of static field definitions. createSchema() puts
 * ten fields into a schema, and options() attaches value lists to the severity, priority and
 * status fields. create() passes both to BuiltInArtifactModelFields.createStandardModel under the
 * fixed ID. The Field constants are built once, when the class loads, and every model that
 * create() returns shares them. BuiltInArtifactModelConfigurationInitializer calls create() when
 * it seeds the default models.
 */
package com.selvovo.internal.services.artifact.models;

import static com.selvovo.artifacts.spi.schema.Fields.newPersonHandleField;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;
import static com.selvovo.artifacts.spi.schema.Schemas.schemaWithFields;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.SmartFields;

import java.util.Date;
import java.util.Map;

/**
 * Represents the basic model of an Artifact.
 */
public class ArtifactArtifactModel {

    /**
     * Identifier of the model, handed to createStandardModel as its id.
     */
    public static final String ID = "com.selvovo.artifacts.model.sli.artifact";

    /**
     * Formatted ID, project, type, created, modified and status are required; severity, priority,
     * release and assignee are optional.
     */
    private static final Field<String> FORMATTED_ID = BuiltInArtifactModelFields.newFormattedIdField().required()
            .create();

    /**
     * Project and type use no shared helper: they map straight to smart fields and are flagged to
     * accept new values.
     */
    private static final Field<ValueWithLabel> PROJECT = newValueWithLabelField().mapsTo(SmartFields.PROJECT)
            .acceptsNewValues().required().create();

    private static final Field<ValueWithLabel> TYPE = newValueWithLabelField().mapsTo(SmartFields.TYPE)
            .acceptsNewValues().required().create();

    private static final Field<Date> CREATED = BuiltInArtifactModelFields.newCreatedField().required().create();

    private static final Field<Date> MODIFIED = BuiltInArtifactModelFields.newModifiedField().required().create();

    /**
     * Severity, priority, release and assignee have package access rather than private, so other
     * classes in this package can refer to them.
     */
    final static Field<ValueWithLabel> SEVERITY = BuiltInArtifactModelFields.newSeverityField().acceptsNewValues()
            .create();

    private static final Field<ValueWithLabel> STATUS = BuiltInArtifactModelFields.newStatusField().required().create();

    final static Field<ValueWithLabel> PRIORITY = BuiltInArtifactModelFields.newPriorityField().acceptsNewValues()
            .create();

    final static Field<ValueWithLabel> RELEASE = BuiltInArtifactModelFields.newValueWithLabelField("Release")
            .acceptsNewValues().create();

    final static Field<PersonHandle> ASSIGNEE = newPersonHandleField().mapsTo(SmartFields.ASSIGNEE).create();

    /**
     * Status uses this six-label list instead of BuiltInArtifactModelFields.defaultStatusOptions;
     * the labels keep the order of the arguments.
     */
    private final static Options STATUS_OPTIONS = BuiltInArtifactModelFields.createOptions("Open", "In Progress",
            "Ready for Testing", "Ready for Verification", "Complete", "Shipped");

    static ArtifactModel create() {
        return BuiltInArtifactModelFields.createStandardModel(ID, "Artifact", createSchema(), options());
    }

    private static Map<Field<?>, Options> options() {
        // Each field is a key only once, which matters because ImmutableMap's builder throws on
        // duplicate keys at build(); release and assignee get no option list.
        Builder<Field<?>, Options> builder = ImmutableMap.builder();
        builder.put(SEVERITY, Options.create(BuiltInArtifactModelFields.defaultSeverityOptions()));
        builder.put(PRIORITY, Options.create(BuiltInArtifactModelFields.defaultPriorityOptions()));
        builder.put(STATUS, STATUS_OPTIONS);
        return builder.build();
    }

    private static Schema createSchema() {
        // The fields appear in the schema in the order of these arguments.
        return schemaWithFields(FORMATTED_ID, PROJECT, TYPE, CREATED, MODIFIED, SEVERITY, STATUS, PRIORITY, RELEASE,
                ASSIGNEE);
    }

    private ArtifactArtifactModel() {
    }
}
