/*
 * Declares the project-reference list field as an artifact-link field mapped to the
 * project-details template. canConvert needs both a list component type and the project token. The
 * single-select converter rejects that token, so the two converters never claim the same field.
 */
package com.selvovo.connector.hp.ppm.convert.fields;

import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;
import com.selvovo.connector.hp.ppm.schema.HpPpmFieldTemplates;

public class HpPpmRequestProjectLinkFieldConverter extends HpPpmFieldConverter {

    /**
     * Holds the same token that isProjectField compares against.
     */
    public static final String PROJECT_FIELD_TOKEN = "REQ.KNTA_MASTER_PROJ_REF";

    @Override
    protected boolean canConvert(RequestField field, RepositoryState repositoryState) {
        return isListField(field) && isProjectField(field);
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(RequestField field, RepositoryState repositoryState) {
        ArtifactLinkFieldBuilder builder = Fields.newArtifactLinkField();
        builder.mapsTo(HpPpmFieldTemplates.PROJECT_DETAILS);
        return builder;
    }

}
