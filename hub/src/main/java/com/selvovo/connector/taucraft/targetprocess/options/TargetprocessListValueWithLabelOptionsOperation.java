/*
 * Lists the Targetprocess entities a selection field may take, through a paged query on the path
 * mapped to the field's identity, narrowed by the value of the field it depends on. listOptions
 * builds the URI from that path, an include list (getFields) and a where clause (getWhereClause,
 * which uses createClause or createMultiValueDependencyClause), then turns the entities into
 * labelled values sorted by label. getFields and createClause both prefer the dependsOn field's
 * nested attribute property over its identity, so the included reference and the filtered
 * reference agree.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.taucraft.targetprocess.TargetprocessConstants;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessQueryResponse;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessPaginationStrategy;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This operation will create a list of ValueWithLabels representing the entities in Targetprocess that belong to a
 * selection field.
 * 
 * The option paths are like table names and are defined in TargetprocessFieldWithOptions.getOptionsPath()
 * 
 */
class TargetprocessListValueWithLabelOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// no options while the field this one depends on has no value
		Field<?> dependsOnField = field.dependsOn();
		// An empty dependency yields no options and no request, which also keeps getWhereClause
		// from reading an empty attribute.
		if ((dependsOnField != null) && getContext().isAttributeEmpty(dependsOnField)) {
			return ImmutableList.of();
		}

		// Fields with no mapped path have no options.
		String path = TargetprocessFieldWithOptions.getOptionsPath(field.getIdentity());
		if (path != null) {
			String uri = createListOptionsUri(field, path);
			List<TargetprocessAssignableEntity> items = client.doGetPaged(uri, TargetprocessQueryResponse.class,
					new TargetprocessPaginationStrategy(), TargetprocessQueryResponse::getItems);

			return ValueWithLabels.fromObjects(items);
		} else {
			return ImmutableList.of();
		}
	}

	private String createListOptionsUri(Field<?> field, String path) {
		// For example path Releases, fields name,id,Project[Id] and where (Project.Id eq 42) give
		// /Releases?include=[name,id,Project[Id]]&format=json&where=(Project.Id eq
		// 42)&orderByAsc=Name.
		return UriUtil.replaceUriVariables(
				"/{path}?include=[{include}]&format=json&where={where}&orderByAsc=Name", //
				path, getFields(field), getWhereClause(field));
	}

	protected String getFields(Field<?> field) {
		// A HashSet drops duplicates but joins in no fixed order, so the include list may vary in
		// order.
		Set<String> fields = new HashSet<String>();
		fields.add("name");
		fields.add("id");
		Field<?> dependsOnField = field.dependsOn();
		if (dependsOnField != null) {
			if (dependsOnField.hasProperty(TargetprocessConstants.NESTED_ATTRIBUTE)) {
				// The reference is included with its Id so the dependency filter has a value to
				// compare.
				fields.add(dependsOnField.getProperty(TargetprocessConstants.NESTED_ATTRIBUTE) + "[Id]");
			} else {
				fields.add(dependsOnField.getIdentity() + "[Id]");
			}
		}
		return Joiner.on(',').join(fields);
	}

	protected String getWhereClause(Field<?> field) {
		Field<?> dependsOnField = field.dependsOn();
		if (dependsOnField == null) {
			// An empty where value leaves the query unfiltered.
			return "";
		}
		// A List-typed dependency is a multi-select and is matched with an in clause.
		if (List.class.equals(dependsOnField.getType())) {
			// multi-select
			@SuppressWarnings("unchecked")
			Field<List<ValueWithLabel>> dependsOnMultiField = (Field<List<ValueWithLabel>>) dependsOnField;
			return createMultiValueDependencyClause(dependsOnMultiField);
		}
		ValueWithLabel vwlFieldValue = (ValueWithLabel) getContext().getAttributeChecked(dependsOnField);
		if (ArtifactFields.TYPE.equals(dependsOnField.getFieldTemplate())) {
			// Type fields are matched by label as a quoted string, e.g. label Bug gives
			// (EntityType.Name eq 'Bug') when the nested attribute is EntityType.
			return createClause(dependsOnField, "Name", "eq", "'" + vwlFieldValue.getLabel() + "'");
		} else {
			// Other single-value dependencies are matched by id.
			return createClause(dependsOnField, "Id", "eq", vwlFieldValue.getId());
		}
	}

	/**
	 * Creates a clause that matches the ids of objects in the dependant field to any of the ids from the values of the
	 * dependsOnField.
	 * 
	 * @param dependsOnField
	 *            the dependsOn field
	 * @return the dependsOn clause
	 */
	private String createMultiValueDependencyClause(Field<List<ValueWithLabel>> dependsOnField) {
		List<ValueWithLabel> values = getContext().getAttributeChecked(dependsOnField);
		// Ids 5 and 7 give (5,7), so the clause becomes (Project.Id in (5,7)); an empty selection
		// gives ().
		String inList = "(" + values.stream().map(v -> v.getId()).collect(Collectors.joining(",")) + ")";
		return createClause(dependsOnField, "Id", "in", inList);
	}

	private String createClause(Field<?> dependsOnField, String fieldAttribute, String comparator, String targetValue) {
		// The nested attribute, when set, names the reference to compare; otherwise the field
		// identity is used.
		String fieldNameToCompare = dependsOnField.getProperty(TargetprocessConstants.NESTED_ATTRIBUTE);
		if (fieldNameToCompare == null) {
			fieldNameToCompare = dependsOnField.getIdentity();
		}
		return "(" + fieldNameToCompare + "." + fieldAttribute + " " + comparator + " " + targetValue + ")";
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Sorted by label on the client as well as by Name on the server.
		return OptionsOrdering.byLabel();
	}
}
