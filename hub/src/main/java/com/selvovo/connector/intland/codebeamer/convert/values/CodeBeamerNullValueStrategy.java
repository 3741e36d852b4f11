/*
 * Decides what stands for an absent value in each direction. On the entity side, multi-value
 * fields get an empty list and all other fields get null. On the model side, the result depends on
 * the API version reported by the repository state and on the kind of field. For V3, the
 * placeholder comes from the V3 field value factory, chosen from three cases: option fields,
 * person or link fields, and all other fields.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.intland.codebeamer.CodeBeamerApiSupport;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3FieldValueFactory;

import java.lang.reflect.Type;
import java.util.Collections;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerNullValueStrategy implements NullValueStrategy {

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Nullable
    public Object toEntityNullValue(Entity target, Field<?> field) {
        // Multi-value fields get an immutable empty list rather than null.
        if (field.isMultiValue()) {
            return Collections.emptyList();
        }
        return null;
    }

    @Nullable
    public Object toModelNullValue(Entity source, Field<?> field, Type desiredType) {
        if (CodeBeamerApiSupport.isV3Supported(repositoryStateProvider)) {
            return toV3ModelNullValue(field);
        } else {
            return toV1ModelNullValue(field);
        }
    }

    @Nullable
    private Object toV1ModelNullValue(Field<?> field) {
        // V1 option fields are cleared with null, while every other field gets an empty string.
        if (field.hasOptions()) {
            return null;
        }
        return "";
    }

    private Object toV3ModelNullValue(Field<?> field) {
        // Order matters here: a field with options takes this branch even if it is also a person
        // or link field, so the unset form wins over the empty form.
        if (field.hasOptions()) {
            return CodeBeamerV3FieldValueFactory.getUnsetFieldValue(field);
        }
        if (isArtifactLinkField(field) || isPersonField(field)) {
            return CodeBeamerV3FieldValueFactory.getEmptyFieldValue(field);
        }
        return CodeBeamerV3FieldValueFactory.getNullFieldValue(field);
    }

    private boolean isArtifactLinkField(Field<?> field) {
        // The component type is compared as well as the type, so single-value and multi-value link
        // fields both match; isPersonField works the same way.
        return ArtifactLink.class.equals(field.getType()) || ArtifactLink.class.equals(field.getComponentType());
    }

    private boolean isPersonField(Field<?> field) {
        return PersonHandle.class.equals(field.getType()) || PersonHandle.class.equals(field.getComponentType());
    }

}
