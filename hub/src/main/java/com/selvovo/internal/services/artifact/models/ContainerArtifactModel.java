/*
 * Defines the container model: seven fields, of which the name and the parent link are required,
 * and an empty option map. create() combines them through createStandardModel with its own ID.
 * create() has package access, so only classes in this package, such as the initializer, can build
 * the model.
 */
package com.selvovo.internal.services.artifact.models;

import static com.selvovo.artifacts.spi.schema.Schemas.schemaWithFields;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.createStandardModel;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newCreatedField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newDescriptionField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newFormattedIdField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newModifiedField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newParentField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newSummaryField;
import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.newUrlField;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.artifactmodel.ArtifactModel;

import java.net.URI;
import java.util.Date;

public class ContainerArtifactModel {

    public final static String ID = "com.selvovo.artifacts.model.sli.container";

    /**
     * Starts from the summary builder, which maps to SUMMARY and is already required. It then
     * replaces the identity and label with "name" and "Name". The second required() call repeats a
     * setting that is already in place.
     */
    private final static Field<String> NAME = newSummaryField().identity("name").label("Name").required().create();

    private final static Field<RichText> DESCRIPTION = newDescriptionField().create();

    /**
     * Required here, unlike the other single-link parent helpers' defaults; the link maps to
     * PARENT_ARTIFACT.
     */
    private final static Field<ArtifactLink> PARENT = newParentField().required().create();

    /**
     * Not required, unlike the formatted ID in ArtifactArtifactModel.
     */
    private final static Field<String> FORMATTED_ID = newFormattedIdField().create();

    private final static Field<Date> CREATED = newCreatedField().create();

    private final static Field<Date> MODIFIED = newModifiedField().create();

    /**
     * The URL field maps to the LOCATION smart field, with identity "url".
     */
    private final static Field<URI> LOCATION = newUrlField().create();

    static ArtifactModel create() {
        // No option lists are attached.
        return createStandardModel(ID, "Container", createSchema(), ImmutableMap.of());
    }

    private static Schema createSchema() {
        // Name comes first in the schema, then the other fields in this argument order.
        return schemaWithFields(NAME, DESCRIPTION, PARENT, FORMATTED_ID, CREATED, MODIFIED, LOCATION);
    }

    private ContainerArtifactModel() {
    }
}
