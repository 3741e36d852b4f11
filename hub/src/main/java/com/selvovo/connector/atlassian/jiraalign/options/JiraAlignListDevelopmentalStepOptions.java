/*
 * Builds the developmental-step choices by querying process flows at one level and keeping the
 * flows tied to the program chosen in the field's dependency. It then flattens their steps into
 * distinct options. Subclasses supply only the level, through getProcessFlowLevelId. listOptions
 * reads the dependency's value from the operation context, fetchOptions pages through the REST
 * results, and the private helpers check each flow's id, its program overlap and its active flags.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignProcessFlow;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public abstract class JiraAlignListDevelopmentalStepOptions extends ListFieldOptionsOperation {

    /**
     * Guice injects this client, and fetchOptions is its only user.
     */
    @Inject
    private RestClient client;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // When no program has been chosen yet, no query is sent. A field with no dependsOn at all
        // makes this call throw a NullPointerException instead.
        if (hasParentProgram(field)) {
            // Each page is an array of flows, so the arrays are flattened before filtering. Steps
            // are collected into a set so that a step shared by several flows appears once, by
            // ValueWithLabel equality, before the set is turned back into a list.
            return fetchOptions(field)
                    .stream()
                    .map(Arrays::asList)
                    .flatMap(Collection::stream)
                    .filter(item -> isValidProcessFlow(item, field))
                    .map(JiraAlignProcessFlow::getProcessSteps)
                    .flatMap(Collection::stream)
                    .map(JiraAlignItem::toValueWithLabel)
                    .collect(Collectors.toSet())
                    .stream()
                    .collect(Collectors.toList());
        }
        return ImmutableList.of();
    }

    private List<JiraAlignProcessFlow[]> fetchOptions(Field<?> field) {
        int level = getProcessFlowLevelId();
        // For level 2 this requests
        // "/<endpoint>?$filter=level%20eq%202%20and%20type%20eq%201&top=100&$skip=0". Here
        // <endpoint> is the field's LIST_OPTIONS_ENDPOINT property, and
        // JiraAlignPaginationStrategy drives any further pages.
        return client
            .doGetPaged(UriUtil.replaceUriVariables("/{endpoint}?$filter=level%20eq%20{levelId}%20and%20type%20eq%201&top={pageSize}&$skip=0",
                    getEndpoint(field), level, 100), JiraAlignProcessFlow[].class, new JiraAlignPaginationStrategy());
    }

    /**
     * This is package-private, so only subclasses in this package can supply a level.
     */
    abstract int getProcessFlowLevelId();

    private String getEndpoint(Field<?> field) {
        return field.getPropertyChecked(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT);
    }

    private boolean isValidProcessFlow(JiraAlignItem item, Field<?> field) {
        // The checks short-circuit from left to right, so a flow without an id is dropped before
        // its programIds are read.
        return item.getId() != null && dependentFieldValueMatches(item, field) && !isInactiveProcessFlow(item);
    }

    private boolean dependentFieldValueMatches(JiraAlignItem item, Field<?> field) {
        // A multi-value dependency matches when any chosen program id appears in the flow's
        // programIds. For example, programIds ["7","9"] against the selection ["9"] is a match. A
        // single value must be contained outright.
        if (checkNotNull(field.dependsOn()).isMultiValue()) {
            List<String> dependentValueIds = getDependentMultiContainerLinkIds(field);
            return doesAnyDependentValueMatchItemPrograms(getProgramIds(item), dependentValueIds);
        } else {
            return getProgramIds(item).contains(getDependentContainerLinkIdChecked(field));
        }
    }

    @SuppressWarnings("unchecked")
    private List<String> getDependentMultiContainerLinkIds(Field<?> field) {
        // The cast is unchecked. A list element that is not a ContainerLink fails only when getId
        // is mapped over it.
        List<ContainerLink> programLinks = (List<ContainerLink>) getDependentFieldValueChecked(field);
        return programLinks.stream().map(ContainerLink::getId).collect(Collectors.toList());
    }

    private String getDependentContainerLinkIdChecked(Field<?> field) {
        // A value that is not a ContainerLink throws a ClassCastException. A link with a null id
        // throws a NullPointerException.
        return checkNotNull(((ContainerLink) getDependentFieldValueChecked(field)).getId());
    }

    private Object getDependentFieldValueChecked(Field<?> field) {
        return checkNotNull(getDependentFieldValue(field));
    }

    private boolean hasParentProgram(Field<?> field) {
        return getDependentFieldValue(field) != null;
    }

    private @Nullable Object getDependentFieldValue(Field<?> field) {
        // Guava's checkNotNull throws a NullPointerException with this message when the field
        // declares no dependency.
        Field<?> dependentField = checkNotNull(field.dependsOn(),
            MessageFormat
                    .format("Unable to list scoped options for field ({0}), no field dependency found.", field));
        return getContext().getAttribute(dependentField);
    }

    private boolean doesAnyDependentValueMatchItemPrograms(List<String> programIds, List<String> dependentValueIds) {
        return !Collections.disjoint(programIds, dependentValueIds);
    }

    private List<String> getProgramIds(JiraAlignItem item) {
        return item.getAttributeAsList("programIds");
    }

    private boolean isInactiveProcessFlow(JiraAlignItem item) {
        // A flow counts as inactive when either attribute name holds "0". A flow that lacks both
        // attributes stays active.
        return isAttributeFalse(item, "isActive") || isAttributeFalse(item, "active");
    }

    private boolean isAttributeFalse(JiraAlignItem item, String attribute) {
        return item.getAttributeAsString(attribute) != null && "0".equals(item.getAttributeAsString(attribute));
    }

    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Options are ordered by id, which gives a fixed order to the list built from the set.
        return OptionsOrdering.byId();
    }
}
