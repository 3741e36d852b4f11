/*
 * Accumulates a query's type, fields, at most one where clause and an optional ordering through
 * chained calls, then turns them into a request in create. At most one where clause can be set,
 * either a single condition or a compound condition list; a second where call throws
 * IllegalStateException. The type of request object that create returns depends on which kind of
 * where clause, if any, was set.
 */
package com.selvovo.connector.clarizen.model.query;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.clarizen.model.ClarizenTypes;
import com.selvovo.connector.clarizen.schema.ClarizenFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenQueryRequestBuilder {

    @Nullable
    private String typeName;

    /**
     * The external id is always selected, so the set is never empty and getFieldsChecked passes
     * even if selectFields is never called.
     */
    private final Set<String> fields = Sets.newHashSet(ClarizenFields.EXTERNAL_ID.getIdentity());

    @Nullable
    private ClarizenCondition where;

    @Nullable
    private ClarizenConditionsList compoundedWhere;

	@Nullable
	private List<ClarizenOrderBy> orderBy;

    @SuppressWarnings("null @Nullable")
    public ClarizenQueryRequestBuilder forEntityType(Entity entity) {
        // The type name is taken from the id of the entity's TYPE attribute.
        this.typeName = entity.getAttributeChecked(ArtifactFields.TYPE).getId();
        return this;
    }

    public ClarizenQueryRequestBuilder forEntityType(String entityType) {
        this.typeName = entityType;
        return this;
    }

    public ClarizenQueryRequestBuilder forTypeUser() {
        this.typeName = "user";
        return this;
    }

    @SuppressWarnings("null")
    public ClarizenQueryRequestBuilder forTypeProgram() {
        this.typeName = ClarizenTypes.PROGRAM.getId();
        return this;
    }

    @SuppressWarnings("null")
    public ClarizenQueryRequestBuilder forTypeProject() {
        this.typeName = ClarizenTypes.PROJECT.getId();
        return this;
    }

    /**
     * Adds to the existing set, so repeated calls accumulate fields and duplicates collapse.
     */
    public ClarizenQueryRequestBuilder selectFields(Set<String> fields_) {
        fields.addAll(fields_);
        return this;
    }

    public ClarizenQueryRequestBuilder whereExternalIdEquals(String externalId_) {
        return whereEquals(ClarizenFields.EXTERNAL_ID, externalId_);
    }

    public ClarizenQueryRequestBuilder whereEquals(Field<?> field, String value) {
        return whereEquals(field.getIdentity(), value);
    }

    public ClarizenQueryRequestBuilder whereEquals(String fieldId, String value) {
        // Throws IllegalStateException if any where clause, single or compound, was already set.
        checkStateWhereClauseNotSet();
        where = new ClarizenCondition(fieldId, value, ClarizenOperator.EQUAL);
        return this;
    }

    /**
     * Varargs: whereIn("status", "a", "b") yields an IN condition whose "values" holds both
     * strings.
     */
    public ClarizenQueryRequestBuilder whereIn(String fieldId, @Nullable String... value) {
        checkStateWhereClauseNotSet();
        where = new ClarizenCondition(fieldId, value, ClarizenOperator.IN);
        return this;
    }

    public ClarizenQueryRequestBuilder whereCompoundedConditions(ClarizenConditionsList conditions) {
        checkStateWhereClauseNotSet();
        this.compoundedWhere = conditions;
        return this;
    }

    private void checkStateWhereClauseNotSet() {
        Preconditions.checkState(where == null && compoundedWhere == null, "Where clause already set");
    }

    /**
     * Replaces any earlier ordering, so only the last sort field is kept.
     */
    public ClarizenQueryRequestBuilder orderByDescending(Field<?> orderByField) {
    	orderBy = ImmutableList.of(new ClarizenOrderBy(orderByField.getIdentity(), ClarizenOrderBy.Order.DESCENDING));
		return this;
	}
    
    public ClarizenQueryRequestBuilder orderByAscending(Field<?> orderByField) {
    	orderBy = ImmutableList.of(new ClarizenOrderBy(orderByField.getIdentity(), ClarizenOrderBy.Order.ASCENDING));
		return this;
	}
    
    public ClarizenQueryRequest create() {
        // Single and compound clauses are mutually exclusive, and this check repeats that rule at
        // build time.
        Preconditions.checkState(where == null || compoundedWhere == null,
                "Where clause and compounded where clause can't both be set");
        if (where != null) {
            return new ClarizenQueryRequestWithCondition(getTypeNameChecked(), getFieldsChecked(),
                    Preconditions.checkNotNull(where), orderBy);
        } else if (compoundedWhere != null) {
            return new ClarizenQueryRequestWithMultipleConditions(getTypeNameChecked(), getFieldsChecked(),
                    Preconditions.checkNotNull(compoundedWhere), orderBy);
        } else {
            return new ClarizenQueryRequest(getTypeNameChecked(), getFieldsChecked(), orderBy);
        }
    }

    private String getTypeNameChecked() {
        // A null or empty type name throws IllegalStateException, so one of the forType methods
        // must be called before create.
        Preconditions.checkState(!Strings.isNullOrEmpty(typeName));
        return Preconditions.checkNotNull(typeName);
    }

    private List<String> getFieldsChecked() {
        Preconditions.checkState(!fields.isEmpty());
        // The copy follows the HashSet's iteration order, not the order in which fields were
        // selected.
        return new ArrayList<String>(fields);
    }

}
