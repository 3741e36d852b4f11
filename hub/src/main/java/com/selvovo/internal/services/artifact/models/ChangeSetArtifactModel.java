/*
 * Defines the changeset model for source-control commits, with eleven fields and an empty option
 * map. Seven fields are static constants. schema() builds the formatted ID, created, created-by
 * and URL fields anew on each create() call. None of the fields is marked required here, and
 * create() is public, whereas ContainerArtifactModel's create() has package access.
 */
package com.selvovo.internal.services.artifact.models;

import static com.selvovo.artifacts.spi.schema.Schemas.schemaWithFields;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.createStandardModel;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newCommitMessageField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newCreatedByField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newCreatedField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newFormattedIdField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newShortCommitMessageField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newStringField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newUrlField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newValueWithLabelField;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;

public class ChangeSetArtifactModel {

    /**
     * Identifier of the model, handed to createStandardModel.
     */
    public final static String ID = "com.selvovo.artifacts.model.sli.changeset";

    /**
     * Maps to the SUMMARY smart field, so the short message acts as the summary of a changeset.
     */
    private final static Field<String> SHORT_COMMIT_MESSAGE = newShortCommitMessageField().create();

    private final static Field<String> MESSAGE = newCommitMessageField().create();

    private final static Field<String> VERSION = newStringField("Version").create();

    private final static Field<String> FILENAMES = newStringField("Filenames").create();

    private final static Field<String> DIFF = newStringField("Diff").create();

    /**
     * identity() derives "issue_id" from the label "Issue Id", subject to the default locale.
     */
    private final static Field<String> ISSUE_ID = newStringField("Issue Id").create();

    /**
     * Identity "scm_tool". No option list is registered for it, because create() passes an empty
     * map.
     */
    private final static Field<ValueWithLabel> SCM_TOOL = newValueWithLabelField("SCM Tool").create();

    public static ArtifactModel create() {
        // ImmutableMap.of() gives no option lists to any field, including SCM_TOOL.
        return createStandardModel(ID, "Changeset", schema(), ImmutableMap.of());
    }

    private static Schema schema() {
        // The schema lists the fields in this argument order.
        return schemaWithFields(newFormattedIdField().create(), newCreatedField().create(), newCreatedByField()
                .create(), SHORT_COMMIT_MESSAGE, MESSAGE, VERSION, FILENAMES, DIFF, newUrlField().create(), ISSUE_ID,
                SCM_TOOL);
    }

    private ChangeSetArtifactModel() {
    }
}
