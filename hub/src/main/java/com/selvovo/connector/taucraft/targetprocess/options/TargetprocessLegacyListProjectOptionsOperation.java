/*
 * Lists all projects as selectable options for legacy project fields. It pages through the
 * Projects query, collecting items in a TargetprocessLegacyListPageVisitor. It then turns each
 * project into an option whose value is the id and whose label is the name, and attaches the
 * project's process id as an extra attribute. Options are sorted by label.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class TargetprocessLegacyListProjectOptionsOperation
        extends ListFieldOptionsOperation {
    @Inject
    private RestClient client;

    @Override
    @Nullable
    protected List<ValueWithLabel> listOptions(Field<?> field) {
        List<TargetprocessAssignableEntity> results = new ArrayList<TargetprocessAssignableEntity>();

        // Process[Id] is requested so that toValueWithLabel can read each project's process id.
        String url = TargetprocessUriUtil.getQueryUrl(
              "Projects",
              "Id,Name,Process[Id]",
              "");

        TargetprocessLegacyListPageVisitor visitor = new TargetprocessLegacyListPageVisitor();
        // The visitor's list is read only after this call, so the result depends on every page
        // having been passed to the visitor by then.
        client.doGetPaged(url, TargetprocessQueryResponse.class, new TargetprocessPaginationStrategy(), visitor);

        results.addAll(visitor.getEntityList());

        // The intermediate results list only copies the visitor's list before the mapping step.
        return results.stream()
                .map(result -> toValueWithLabel(result))
                .collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // Sorts options alphabetically by their label, the project name.
        return OptionsOrdering.byLabel();
    }

    /**
     * The project must carry a Process with an id; otherwise the getProcess().getId() chain throws
     * NullPointerException. For example, project 12 "Web" in process 3 gives value "12", label
     * "Web" and attribute ProcessId "3".
     */
    private static ValueWithLabel toValueWithLabel(TargetprocessAssignableEntity project) {
        return ValueWithLabel.create(
                project.getId().toString(),
                project.getName(),
                Collections.singletonMap("ProcessId", project.getProcess().getId().toString()));
    }
}
