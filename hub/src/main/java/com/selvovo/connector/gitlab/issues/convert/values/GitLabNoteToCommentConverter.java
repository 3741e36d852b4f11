/*
 * Builds a Comment entity from a GitLab note. GitLabToEntityValueConverter copies the note's
 * values onto the injected CommentBuilder, using conversions scoped to that builder, and the
 * comment is then created from the result.
 */
package com.selvovo.connector.gitlab.issues.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.CommentBuilder;
import com.selvovo.connector.gitlab.issues.convert.GitLabToEntityValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabNote;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabNoteToCommentConverter implements ToEntityValueConverter<GitLabNote, Comment> {

    @Inject
    private CommentBuilder commentBuilder;

    @Inject
    private Conversions conversions;

    @Override
    public @Nullable Comment toEntityValue(Entity entity, Field<Comment> field, GitLabNote value) {

        // The same builder is passed both as the conversion scope and as the target, and create()
        // is called on the builder that convertOntoEntity returns.
        return new GitLabToEntityValueConverter(conversions.forEntity(commentBuilder), value, commentBuilder)
                .convertOntoEntity(CommentBuilder.class).create();
    }
}
