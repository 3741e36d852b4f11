/*
 * Lists team options for a field scoped by another field. When the depended-on field has a value
 * in the operation context, it fetches items page by page from the endpoint named by the field's
 * list-options property. It keeps only items that have an id, whose attribute named by the
 * depended-on field's identity equals the selected container's id, and whose type is "1". It then
 * converts them to value/label pairs ordered by label. With no selected value the list is empty
 * and no request is made.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.common.base.Preconditions;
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
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListTeamOptions extends ListFieldOptionsOperation {
	
	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// This guard is what lets dependentFieldValueMatches treat the dependent value as non-null
		// later on.
		if (getDependentFieldValue(field) == null) {
			return ImmutableList.of();
		}
		
		// Each page arrives as an array, so flattening turns, for example, pages of 100 and 37
		// items into one stream of 137 before filtering.
		return fetchOptions(field)
			.stream()
			.map(Arrays::asList)
			.flatMap(Collection::stream)
			.filter(item -> isValidItem(item, field))
			.map(JiraAlignItem::toValueWithLabel)
			.collect(Collectors.toList());
	}
	
	private List<JiraAlignItem[]> fetchOptions(Field<?> field) {
		// The first request asks for 100 items from offset 0, and paging past that is left to
		// JiraAlignPaginationStrategy.
		return client.doGetPaged(
			UriUtil.replaceUriVariables("/{endpoint}?$top={pageSize}&$skip=0",
				getEndpoint(field), 100),
			JiraAlignItem[].class,
			new JiraAlignPaginationStrategy());
	}
	
	private String getEndpoint(Field<?> field) {
		return field.getPropertyChecked(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT);
	}
	
	private boolean isValidItem(JiraAlignItem item, Field<?> field) {
		return item.getId() != null 
			&& dependentFieldValueMatches(item, field)
			&& isValidTeamType(item);
	}
	
	private boolean dependentFieldValueMatches(JiraAlignItem item, Field<?> field) {
		// Compares the selected container link's id with the item attribute named by the
		// depended-on field's identity: selected id "42" matches an item whose attribute reads
		// "42". A dependent value that is not a ContainerLink fails the cast in getId.
		return getId(Preconditions.checkNotNull(getDependentFieldValue(field)))
			.equals(item.getAttributeAsString(Preconditions.checkNotNull(field.dependsOn()).getIdentity()));
	}
	
	@Nullable
	private Object getDependentFieldValue(Field<?> field) {
		// A field without dependsOn makes checkNotNull throw a NullPointerException carrying this
		// message.
		Field<?> dependentField = (Field<?>) Preconditions.checkNotNull(field.dependsOn(),
			MessageFormat.format("Unable to list scoped options for field ({0}), no field dependency found.", field));
		
		return getContext().getAttribute(dependentField);
	}
	
	private String getId(Object dependentFieldValue) {
		return Preconditions.checkNotNull(((ContainerLink) dependentFieldValue).getId());
	}
	
	private boolean isValidTeamType(JiraAlignItem item) {
		// The constant is the receiver of equals, so an item with no type attribute is simply
		// rejected.
		return "1".equals(item.getAttributeAsString("type"));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
