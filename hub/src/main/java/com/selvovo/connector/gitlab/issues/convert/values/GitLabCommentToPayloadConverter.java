/*
 * Turns a Comment entity into a plain map payload by passing the comment's conversions and its
 * schema fields to GitLabToPayloadValueConverter.
 */
package com.selvovo.connector.gitlab.issues.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.connector.gitlab.issues.convert.GitLabToPayloadValueConverter;

import java.util.Map;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabCommentToPayloadConverter implements ToModelValueConverter<Comment, Map> {

    @Inject
    private Conversions conversions;

    @SuppressWarnings("unchecked")
    @Override
    public @Nullable Map toModelValue(Entity entity, Field<Comment> field, Comment value) {
        // Conversions are scoped to the comment value, not the outer entity, so each field of the
        // comment is converted by its own converters.
        return new GitLabToPayloadValueConverter(conversions.forEntity(value), value.getSchema().getFields())
                .createPayloadMap();
    }
}
