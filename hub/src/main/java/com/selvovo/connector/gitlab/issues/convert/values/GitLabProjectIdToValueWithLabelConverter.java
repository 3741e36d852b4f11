package com.selvovo.connector.gitlab.issues.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Turns the project id of an issue (the group id of an epic) into the option of the project field, labelled with
 * the full path as the options list it, as the link converter does for link targets: the GraphQL calls name the
 * project by that label, and handles of found artifacts equal those of created ones.
 */
public class GitLabProjectIdToValueWithLabelConverter implements ToEntityValueConverter<Long, ValueWithLabel> {

    @Inject
    private ArtifactOptionsProvider optionProvider;

    @Override
    public @Nullable ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, Long projectId) {
        // The option is looked up by the id's decimal text, so project 42 is found as "42". Its
        // label comes from the options.
        return optionProvider.getOptions(entity, field).getOrCreateById(projectId.toString());
    }
}
