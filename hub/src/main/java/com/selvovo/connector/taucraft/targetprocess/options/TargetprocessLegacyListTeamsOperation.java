/*
 * Lists all teams as selectable options for the legacy team search field. It pages through the
 * Teams query with a shared page visitor. It then converts each entity through the entity's own
 * value-with-label conversion, and the options are sorted by label.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessUriUtil;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessQueryResponse;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessPaginationStrategy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessLegacyListTeamsOperation
        extends ListFieldOptionsOperation {
    @Inject
    private RestClient client;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<TargetprocessAssignableEntity> results = new ArrayList<TargetprocessAssignableEntity>();

        // Only Id and Name are requested, which is all that the entity's own conversion in
        // processEntity reads here.
        String url = TargetprocessUriUtil.getQueryUrl(
                "Teams",
                "Id,Name",
                "");

        TargetprocessLegacyListPageVisitor visitor = new TargetprocessLegacyListPageVisitor();
        // As in the project operation, the collected list is read from the visitor only after the
        // paged fetch finishes.
        client.doGetPaged(url, TargetprocessQueryResponse.class, new TargetprocessPaginationStrategy(), visitor);

        results.addAll(visitor.getEntityList());

        return results.stream()
                .map(result -> processEntity(result))
                .collect(Collectors.toList());
    }

    /**
     * Package-private hook that delegates to the entity's own conversion instead of building the
     * option here.
     */
    ValueWithLabel processEntity(TargetprocessAssignableEntity item) {
        return item.toValueWithLabel();
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Sorts options alphabetically by team name.
        return OptionsOrdering.byLabel();
    }
}
