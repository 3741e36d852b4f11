/*
 * Decides what null values become during conversion. On the entity side they stay null. On the
 * model side, only a String field bound to a tagged value gets a non-null result.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.connector.sparxsystems.procloudserver.model.taggedvalue.ProCloudServerTaggedValue;

import java.lang.reflect.Type;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerNullValueStrategy implements NullValueStrategy {

    @Inject
    private AuthenticationStateProvider authenticationStateProvider;

    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Nullable
    public Object toEntityNullValue(Entity entity, final Field<?> field) {
        return null;
    }

    @Nullable
    public Object toModelNullValue(final Entity entity, final Field<?> field, Type modelType) {
        if (field.getType() == String.class //
                && modelType == ProCloudServerTaggedValue.class) {
            // The empty string goes through the same tag conversion as a real value would, so an
            // unset tag field is converted as an empty value rather than left null.
            return ProCloudServerTagConverter.convert(repositoryStateProvider, authenticationStateProvider, entity,
                    (Field<String>) field, "");
        } else {
            return null;
        }

    }

}
