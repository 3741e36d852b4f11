/*
 * Maps a GitLab user onto a PersonHandle. GitLabToEntityValueConverter copies the user's values
 * onto the injected PersonHandleBuilder, using conversions scoped to that builder, and the handle
 * is then created from the builder.
 */
package com.selvovo.connector.gitlab.issues.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.gitlab.issues.convert.GitLabToEntityValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabUser;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class GitLabUserToPersonHandleConverter implements ToEntityValueConverter<GitLabUser, PersonHandle> {

    @Inject
    private Conversions conversions;

    @Inject
    private PersonHandleBuilder personHandleBuilder;

    @Override
    public @Nullable PersonHandle toEntityValue(Entity entity, Field<PersonHandle> field, GitLabUser user) {

        // The injected builder is passed both as the conversion scope and as the target; create()
        // is then called on the builder that convertOntoEntity returns.
        return new GitLabToEntityValueConverter(conversions.forEntity(personHandleBuilder), user, personHandleBuilder)
                .convertOntoEntity(PersonHandleBuilder.class).create();
    }

}
