/*
 * Lists sprint options scoped to a team chosen in another field. When that field has a value and
 * the repository schema allows sprint options, it fetches the field's endpoint filtered on the
 * team id, page by page. It keeps items that have an id and orders them by label. If either
 * condition fails, it returns an empty list without any request.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignRepositorySchema;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListSprintOptions extends ListFieldOptionsOperation{

    @Inject
    private RestClient client;
    @Inject
    private ArtifactRepository repository;

    @Nullable
    @Override
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // An empty list is returned when no team is chosen or the repository schema says not to
        // list sprints.
        if(!shouldListOptions(field)) {
            return ImmutableList.of();
        }

        return fetchOptions(field).stream().map(Arrays::asList).flatMap(Collection::stream)
                .filter(this::isValid)
                .map(JiraAlignItem::toValueWithLabel)
                .collect(Collectors.toList());
    }

    private boolean shouldListOptions(Field<?> field){
        // The dependent value is checked first, so a field with no dependency throws here before
        // the schema check runs. Thanks to short-circuiting, the schema is consulted only once a
        // team is chosen.
        return (getDependentFieldValue(field) != null) && JiraAlignRepositorySchema.shouldListOptionsForSprintField(repository);
    }

    private List<JiraAlignItem[]> fetchOptions(Field<?> field){
            // For example, endpoint sprints and team 42 give
            // /sprints?$filter=teamId%20eq%2042&$top=100&$skip=0, where %20 stands for the spaces
            // in the filter expression.
            return client.doGetPaged(
                    UriUtil.replaceUriVariables("/{endpoint}?$filter=teamId%20eq%20{teamId}&$top={pageSize}&$skip=0",
                            getEndpoint(field),getDependentTeamId(Preconditions.checkNotNull(getDependentFieldValue(field))), 100),
                    JiraAlignItem[].class, new JiraAlignPaginationStrategy());
    }

    private String getEndpoint(Field<?> field) {
        return field.getPropertyChecked(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT);
    }
    private String getDependentTeamId(Object dependentFieldValue) {
        // The team field's value is expected to be a ValueWithLabel whose id is the team id, and
        // any other type fails the cast. The program-increment options instead expect
        // ContainerLink values.
        return ((ValueWithLabel) dependentFieldValue).getId();
    }
    @Nullable
    private Object getDependentFieldValue(Field<?> field) {
        // A missing dependency is an error, so the message names the field instead of the method
        // returning null.
        Field<?> dependentField = Preconditions.checkNotNull(
                field.dependsOn(),
                MessageFormat.format(
                        "Unable to list scoped options for field ({0}), no field dependency found.",
                        field));
        // The context holds the value currently chosen for the dependent field, looked up by that
        // field.
        return getContext().getAttribute(dependentField);
    }
    private boolean isValid(JiraAlignItem item) {
        // Items with a null id are skipped, since they can't become options.
        return item.getId() != null;
    }
    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
