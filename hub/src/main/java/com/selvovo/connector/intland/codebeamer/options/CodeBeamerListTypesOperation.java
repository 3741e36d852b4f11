package com.selvovo.connector.intland.codebeamer.options;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.intland.codebeamer.model.CodeBeamerTypeGroup;
import com.selvovo.connector.intland.codebeamer.rest.CodeBeamerV1RestClientProvider;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the tracker types of the current project for the TYPE field. It fetches the project's type
 * groups in one v1 GET, keeps only groups that have a URI, a type and a type name, removes
 * disallowed type names, converts the rest to ValueWithLabel options and orders them by label.
 */
public class CodeBeamerListTypesOperation extends ListFieldOptionsOperation {

    /**
     * Matched exactly against the type name, so a type whose name differs in case or spacing is
     * not excluded.
     */
    private static final Set<String> DISALLOWED_TYPE_NAMES = ImmutableSet.of("Test Run");

    @Inject
    private CodeBeamerV1RestClientProvider restClient;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        // The project placeholder in the path is passed to the REST client unresolved.
        CodeBeamerTypeGroup[] typeGroups =
            restClient.getRestClient().doGet("/project/{#$project:unencoded}/trackers", CodeBeamerTypeGroup[].class);
        return getTypesForProject(Arrays.asList(typeGroups));
    }

    @VisibleForTesting
    List<ValueWithLabel> getTypesForProject(List<CodeBeamerTypeGroup> typeGroups) {
        // The validity filter runs before the name filter, so getTypeChecked is called only on
        // groups whose type and type name are already known to be non-null.
        return typeGroups.stream()
            .filter(this::isValid)
            .filter(typeGroup -> !DISALLOWED_TYPE_NAMES.contains(typeGroup.getTypeChecked().getName()))
            .map(ValueWithLabels.ToValueWithLabel::toValueWithLabel)
            .collect(Collectors.toList());
    }

    private boolean isValid(CodeBeamerTypeGroup group) {
        // The && checks short-circuit in order: the type is confirmed non-null before
        // getTypeChecked is called.
        return group.getUri() != null && group.getType() != null && group.getTypeChecked().getName() != null;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
