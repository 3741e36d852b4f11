/*
 * Maps Codebeamer property metadata to multi-person fields that yield a list of person handles.
 * The schema hints passed to the base class tie the "assignedTo" property to the assignees
 * template. canCreateField decides that key with the multi-user check on its metadata map and
 * leaves every other key to the base class. canCreateFieldBuilder applies the same check to
 * metadata reached through the base class. createFieldBuilder then starts a multi-person builder
 * and records on it whether group or role values are supported.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.PersonHandleCollectionFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Creates fields from Codebeamer metadata targeting {@code List<PersonHandle>} results.
 * <p>
 */
class CodeBeamerMultiPersonFieldCreator extends CodeBeamerFieldCreator<List<PersonHandle>> {

    private static CodeBeamerSchemaHints<List<PersonHandle>> setupCodeBeamerSchemaHints() {
        // @formatter:off
        return CodeBeamerSchemaHints.<List<PersonHandle>>newHints()
                .fieldTemplate("assignedTo", ArtifactFields.ASSIGNEES)
                    .build();
        // @formatter:on
    }

    CodeBeamerMultiPersonFieldCreator() {
        super(setupCodeBeamerSchemaHints());
    }

    @Override
    boolean canCreateField(Map.Entry<?, ?> property) {
        final Object key = property.getKey();
        final Object value = property.getValue();
        final CodeBeamerSchemaHints<List<PersonHandle>> schemaHints = getSchemaHints();

        boolean returnValue;

        // Only String keys with Map metadata are considered; anything else, such as a list value,
        // yields false without consulting the base class.
        if (key instanceof String && value instanceof Map<?, ?>) {
            FieldTemplate<List<PersonHandle>> fieldTemplate = schemaHints.getFieldTemplate((String) key);

            // getFieldTemplate returns null for keys without hints, and Objects.equals lets that
            // null fall through to the base class instead of failing.
            if (Objects.equals(ArtifactFields.ASSIGNEES, fieldTemplate)) {
                returnValue = CodeBeamerChoiceFieldMetadataCapabilitiesProvider.isMultiUser((Map<?, ?>) value);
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
        return CodeBeamerChoiceFieldMetadataCapabilitiesProvider.isMultiUser(metadata);
    }

    @Override
    protected FieldBuilder<List<PersonHandle>, PersonHandleCollectionFieldBuilder> createFieldBuilder(String key,
            Map<?, ?> metadata, Map<String, Object> permissions) {
        PersonHandleCollectionFieldBuilder builder = Fields.newMultiPersonHandleField();
        builder.property(CodeBeamerFieldPropertyKeys.SUPPORTS_GROUP_OR_ROLE,
                CodeBeamerChoiceFieldMetadataCapabilitiesProvider.supportsGroupOrRole(metadata));
        return builder;
    }

}
