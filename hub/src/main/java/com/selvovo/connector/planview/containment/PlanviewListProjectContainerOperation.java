/*
 * Lists Planview project containers as links. It queries the $Plan structure for codes and
 * descriptions at the primary planning level held in repository state, ordered by place, and turns
 * each row into a link. Each link's target handle carries a task key made from structure_code, and
 * its summary is the description or, when that is empty, the same task key.
 */
package com.selvovo.connector.planview.containment;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.containment.ListContainerOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlOrderDirection;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryResult;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PlanviewListProjectContainerOperation extends ListContainerOperation {

    @Inject
    protected SoapClient client;

    @Inject
    protected RepositoryStateProvider stateProvider;

    @Override
    @Nullable
    protected List<ContainerLink> listContainers(Field<?> field, @Nullable ContainerLink parent) {
        // The field and parent arguments are not used, so every call returns the same flat list
        // with one link per row; no rows give an empty list.
        PlanviewSqlQueryBuilder queryBuilder = createQuery();
        PlanviewSqlQueryResult queryResult = queryBuilder
                .orderBy(PlanviewSqlQueries.orderByColumn("place", PlanviewSqlOrderDirection.ASC)).process(new PlanviewSoapQueryProcessor(client));
        return getContainerLinks(queryResult);
    }

    private PlanviewSqlQueryBuilder createQuery() {
        return PlanviewSqlQueries.select("structure_code", "description").from(PlanviewSqlQueries.table("structure"))
                .where(PlanviewSqlQueries.eq("structure_name", PlanviewSqlQueryFunctions.string("$Plan")))
                .where(PlanviewSqlQueries.eq("depth",
                        PlanviewSqlQueryFunctions.number(PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider))));
    }

    private List<ContainerLink> getContainerLinks(PlanviewSqlQueryResult queryResult) {
        return queryResult.getRows().stream().map(row -> createContainerLinkFromRow(row))
                .collect(Collectors.toList());
    }

    private ContainerLink createContainerLinkFromRow(Map<String, Object> row) {
        return newContainerLinkBuilder().summary(getSummary(row)).target(createHandle(row)).create();
    }

    private String getSummary(Map<String, Object> row) {
        String description = PlanviewQueries.toStringOrEmpty(row.get("description"));
        // The fallback keeps the summary non-empty; e.g. a blank description with code X shows the
        // task key built from X.
        if (description.isEmpty()) {
            description = PlanviewKeys.toTaskKey((String) row.get("structure_code"));
        }
        return description;
    }

    private ArtifactHandle createHandle(Map<String, Object> row) {
        // The key attribute alone identifies the target, so the summary and the handle come from
        // the same structure_code.
        String key = PlanviewKeys.toTaskKey((String) row.get("structure_code"));
        return newHandleBuilder().setAttribute(PlanviewFieldTemplates.KEY, key).create();
    }

}
