/*
 * Builds the field list for creating a release: the inherited creation fields, followed by
 * variable fields fetched from the server for the template chosen in the scope. When the scope's
 * type is the no-template option, no request is made and only the inherited fields are returned.
 * When the stored server version does not report is820OrHigher, multi-value variable fields are
 * filtered out before the lists are joined. The repository state provider must already hold the
 * server version before that check runs.
 */
package com.selvovo.connector.xebialabs.xlrelease.schema;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.xebialabs.xlrelease.options.XlReleaseListReleaseTemplatesOperation;
import com.selvovo.connector.xebialabs.xlrelease.repository.XlReleaseRetrieveRepositoryStateOperation;
import com.selvovo.connector.xebialabs.xlrelease.repository.XlReleaseVersion;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * Defines Artifact Creation Schema for XL Release.
 */
public class XlReleaseArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {

    @Inject
    private RestClient client;
    @Inject
    private RepositoryStateProvider stateProvider;

    /**
     * Title and start date must be given when creating. The type is read-only here, while the
     * scope's own type field is editable.
     */
    public static final Field<String> RELEASE_TITLE = XlReleaseFields.newReleaseTitleField().required().create();
    public static final Field<Date> START_DATE = XlReleaseFields.newStartDate().required().create();
    public static final Field<ValueWithLabel> TYPE = XlReleaseFields.newTypeFieldBuilder().readOnly().create();

    @Override
    protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
        List<Field<?>> variableFields = fetchVariablesFields(scope);
        // Joins the lists into a new mutable list, with inherited fields first and variable fields
        // after them.
        return Lists.newArrayList(Iterables.concat(super.defineSchema(scope), variableFields));
    }

    private List<Field<?>> fetchVariablesFields(ArtifactSchemaScope scope) {
        // Comparing against the no-template option skips the REST call entirely and yields no
        // variable fields.
        if (scope.getAttributeChecked(ArtifactFields.TYPE).equals(XlReleaseListReleaseTemplatesOperation.NO_TEMPLATE)) {
            return ImmutableList.of();
        }
        List<Field<?>> variableFields = new XlReleaseVariableFieldsRetriever(client).getVariableFields();
        if (isEarlierVersionThan820()) {
            // Older servers keep only single-valued variable fields.
            return removeMultiValueVariableFields(variableFields);
        }
        return variableFields;
    }

    private boolean isEarlierVersionThan820() {
        // Reads the version captured in the repository state rather than asking the server again.
        XlReleaseVersion version = stateProvider.get().get(
                XlReleaseRetrieveRepositoryStateOperation.SERVER_VERSION);
        return !version.is820OrHigher();
    }

    private List<Field<?>> removeMultiValueVariableFields(List<Field<?>> variableFields) {
        // Keeps a field only if it has the variable property and is single-valued. For example, a
        // variable with isMultiValue true is dropped, and a plain string variable is kept.
        return variableFields.stream().filter(
                field -> (field.hasProperty(XlReleaseFields.VARIABLE_FIELD) && !field.isMultiValue()))
                .collect(Collectors.toList());
    }

}
