/*
 * Looks up the chain of structure ancestors of a task's father, from the father up to the primary
 * planning level, and returns them as ValueWithLabel entries keyed by field id. performSearch
 * builds one SQL select over the structure table with a self join per level and runs it through
 * the query processor. createParentKeys turns the single result row into a project entry for the
 * primary level and structureLevel.<n> entries for deeper levels.
 */
package com.selvovo.connector.planview.crud.retrieve;

import com.google.common.collect.Iterables;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewKeys;
import com.selvovo.connector.planview.schema.PlanviewFieldTemplates;
import com.selvovo.connector.planview.soap.PlanviewQueries;
import com.selvovo.connector.planview.soap.PlanviewSoapQueryProcessor;
import com.selvovo.connector.planview.sql.PlanviewSqlJoinType;
import com.selvovo.connector.planview.sql.PlanviewSqlQueries;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryBuilder;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryFunctions;
import com.selvovo.connector.planview.sql.PlanviewSqlQueryProcessor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlanviewParentFieldsRetriever {

    private static final String FIELD_STRUCTURE_PREFIX = "structureLevel.";

    private final int primaryPlanningLevel;
    private final PlanviewSqlQueryProcessor queryprocessor;

    /**
     * Runs queries through a PlanviewSoapQueryProcessor on the given client; the other constructor
     * accepts any processor.
     */
    PlanviewParentFieldsRetriever(SoapClient client, int primaryPlanningLevel) {
        this(primaryPlanningLevel, new PlanviewSoapQueryProcessor(client));
    }

    PlanviewParentFieldsRetriever(int primaryPlanningLevel, PlanviewSqlQueryProcessor queryprocessor) {
        this.primaryPlanningLevel = primaryPlanningLevel;
        this.queryprocessor = queryprocessor;
    }

    PlanviewParentFields create(String fatherKey, int depth) {
        Map<String, ValueWithLabel> parentFields = retrieveParentFields(fatherKey, depth);
        return new PlanviewParentFields(parentFields);
    }

    private Map<String, ValueWithLabel> retrieveParentFields(String fatherKey, int taskDepth) {
        Map<String, ValueWithLabel> parentKeys = new LinkedHashMap<>();
        List<Map<String, Object>> searchResult = performParentsSearch(fatherKey, taskDepth);
        // No row yields an empty map; more than one row makes getOnlyElement throw
        // IllegalArgumentException.
        if (!searchResult.isEmpty()) {
            Map<String, Object> parents = Iterables.getOnlyElement(searchResult);
            createParentKeys(parentKeys, parents, fatherKey, taskDepth);
        }
        return parentKeys;
    }

    private void createParentKeys(Map<String, ValueWithLabel> parentKeys, Map<String, Object> parents,
            String fatherKey, int taskDepth) {
        // count is the alias index of the shallowest unread ancestor and drops as levels deepen;
        // with primary level 2 and task depth 5, levels 2, 3 and 4 read aliases s2, s1 and s0, and
        // level 4 is the father.
        int count = taskDepth - primaryPlanningLevel - 1;
        for (int level = primaryPlanningLevel; level < taskDepth; level++) {
            String fieldId = (level == primaryPlanningLevel) ? PlanviewFieldTemplates.PROJECT.getIdentity()
                    : FIELD_STRUCTURE_PREFIX + level;
            if (isFatherDepth(level, taskDepth)) {
                // The father row is s0, so its key is the given fatherKey rather than one rebuilt
                // from structure_code.
                String key = fatherKey;
                String label = (String) parents.get("s" + count + ".description");
                parentKeys.put(fieldId, ValueWithLabel.create(key, PlanviewQueries.toStringOrEmpty(label)));
            } else {
                String key = PlanviewKeys.toTaskKey((String) parents.get("s" + count
                        + ".structure_code"));
                String label = (String) parents.get("s" + count + ".description");
                parentKeys.put(fieldId, ValueWithLabel.create(key, PlanviewQueries.toStringOrEmpty(label)));
                count--;
            }
        }
    }

    private List<Map<String, Object>> performParentsSearch(String fatherKey, int taskDepth) {
        int parentDepth = taskDepth - 1;
        // With primary level 2, a task depth of 2 or less throws, because the parent would sit
        // above the primary level.
        if (parentDepth < primaryPlanningLevel) {
            throw new IllegalArgumentException(
                    "The depth of requested artifact must be greater than the PrimaryPlanningLevel");
        }
        return performSearch(fatherKey, parentDepth);
    }

    private List<Map<String, Object>> performSearch(String fatherKey, int parentDepth) {
        // Number of structure rows in the chain; parent depth 4 with primary level 2 gives 3
        // aliases, s0 to s2.
        int levelSpan = parentDepth - primaryPlanningLevel + 1;

        List<String> columns = createColumns(levelSpan);
        // select takes the first column separately and the rest as an array, so the array holds
        // all but one of the 3 × levelSpan columns.
        String[] otherColumns = new String[columns.size() - 1];
        PlanviewSqlQueryBuilder queryBuilder = PlanviewSqlQueries.select(columns.get(0),
                columns.subList(1, columns.size()).toArray(otherColumns)) //
         .from(PlanviewSqlQueries.table("structure", "s0")) //
         .where(PlanviewSqlQueries.eq("s0.structure_code",
                 PlanviewSqlQueryFunctions.string(PlanviewKeys.toCode(fatherKey))));
        appendJoins(queryBuilder, levelSpan);
        return queryBuilder.process(queryprocessor).getRows();
    }

    private static List<String> createColumns(int levelSpan) {
        List<String> columns = new ArrayList<>();
        // Three columns per alias; levelSpan 2 gives description, structure_code and father_code
        // for s0, then the same for s1.
        for (int i = 0; i < levelSpan; i++) {
            columns.add(MessageFormat.format("s{0}.description", i));
            columns.add(MessageFormat.format("s{0}.structure_code", i));
            columns.add(MessageFormat.format("s{0}.father_code", i));
        }
        return columns;
    }

    private static void appendJoins(PlanviewSqlQueryBuilder queryBuilder, int levelSpan) {
        // Each inner join makes s(i+1) the row whose structure_code equals s(i).father_code,
        // climbing one level; levelSpan 1 adds no join, and a broken chain yields no row.
        for (int i = 0; i < levelSpan - 1; i++) {
            String current = (i == 0) ? "0" : String.valueOf(i);
            String parent = String.valueOf(i + 1);
            queryBuilder.join(PlanviewSqlQueries.join(PlanviewSqlJoinType.INNER,
                    PlanviewSqlQueries.table("structure", "s" + parent),
                    PlanviewSqlQueries.eq("s" + current + ".father_code",
                            PlanviewSqlQueryFunctions.column("s" + parent + ".structure_code"))));
        }
    }

    private static boolean isFatherDepth(int currentDepth, int taskDepth) {
        return currentDepth == taskDepth - 1;
    }
}
