/*
 * Maps Codebeamer property metadata to single-person fields. Its schema hints tie "modifier" and
 * "submitter" to the modified-by and creator templates, both marked read only, and tie
 * "assignedTo" to the single assignee template. canCreateField decides those three keys with the
 * single-user check on their metadata and leaves other keys to the base class.
 * canCreateFieldBuilder applies the same check, and createFieldBuilder returns a plain person
 * handle builder.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Map;
import java.util.Objects;

/**
 * Creates fields from Codebeamer metadata targeting {@code PersonHandle} results.
 * <p>
 */
class CodeBeamerPersonFieldCreator extends CodeBeamerFieldCreator<PersonHandle> {

    /**
     * "assignedTo" also appears in the multi-person creator's hints, which use the multi-user
     * check on the metadata where this class uses the single-user check.
     */
    private static CodeBeamerSchemaHints<PersonHandle> setupCodeBeamerSchemaHints() {
        // @formatter:off
        return CodeBeamerSchemaHints.<PersonHandle>newHints()
                .fieldTemplate("modifier", ArtifactFields.MODIFIED_BY)
                    .readOnly()
                .fieldTemplate("submitter", ArtifactFields.CREATOR)
                    .readOnly()
                .fieldTemplate("assignedTo", ArtifactFields.ASSIGNEE)
                    .build();
        // @formatter:on
    }

    CodeBeamerPersonFieldCreator() {
        super(setupCodeBeamerSchemaHints());
    }

    @Override
    boolean canCreateField(Map.Entry<?, ?> property) {
        final Object key = property.getKey();
        final Object value = property.getValue();
        final CodeBeamerSchemaHints<PersonHandle> schemaHints = getSchemaHints();

        boolean returnValue;

        // A non-String key, or a value that is not a Map, yields false without reaching the base
        // class.
        if (key instanceof String && value instanceof Map<?, ?>) {
            FieldTemplate<PersonHandle> fieldTemplate = schemaHints.getFieldTemplate((String) key);

            if (Objects.equals(ArtifactFields.MODIFIED_BY, fieldTemplate)
                    || Objects.equals(ArtifactFields.CREATOR, fieldTemplate)
                    || Objects.equals(ArtifactFields.ASSIGNEE, fieldTemplate)) {
                returnValue = CodeBeamerChoiceFieldMetadataCapabilitiesProvider.isSingleUser((Map<?, ?>) value);
            } else {
                returnValue = super.canCreateField(property);
            }
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    @Override
    protected boolean canCreateFieldBuilder(String key, Map<?, ?> metadata) {
        return CodeBeamerChoiceFieldMetadataCapabilitiesProvider.isSingleUser(metadata);
    }

    @Override
    protected FieldBuilder<PersonHandle, DefaultFieldBuilder<PersonHandle>> createFieldBuilder(String key,
            Map<?, ?> metadata, Map<String, Object> permissions) {
        // Neither metadata nor permissions are read here, so the builder carries no extra
        // properties.
        return Fields.newPersonHandleField();
    }

}
