/*
 * Lists options for a field that depends on another field. It reads the dependent field's current
 * value from the operation context and fetches all items from the field's endpoint page by page.
 * It keeps only items that have an id and whose programIds include the chosen id, or any of the
 * chosen ids when the dependent field is multi-value. With no value chosen, it returns an empty
 * list without calling the server. Results are ordered by label.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListProgramIncrementOptions extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// With no dependent value there is nothing to scope by, so an empty list is returned
		// instead of fetching. The same call throws if the field has no dependency at all.
		if (getDependentFieldValue(field) == null) {
			return ImmutableList.of();
		}

		// Pages are flattened into one stream. The dependent value is re-read from the context for
		// each item as it is filtered.
		return fetchOptions(field).stream().map(Arrays::asList).flatMap(Collection::stream)
				.filter(item -> isValidItem(item, field))
				.map(JiraAlignItem::toValueWithLabel)
				.collect(Collectors.toList());
	}

	private List<JiraAlignItem[]> fetchOptions(Field<?> field) {
		// The request asks for 100 items from offset 0. The pagination strategy handles the later
		// pages.
		return client.doGetPaged(
				UriUtil.replaceUriVariables("/{endpoint}?$top={pageSize}&$skip=0",
						getEndpoint(field), 100),
				JiraAlignItem[].class, new JiraAlignPaginationStrategy());
	}

	private String getEndpoint(Field<?> field) {
		return field.getPropertyChecked(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT);
	}

	private boolean isValidItem(JiraAlignItem item, Field<?> field) {
		return item.getId() != null && dependentFieldValueMatches(item, field);
	}

	private boolean dependentFieldValueMatches(JiraAlignItem item, Field<?> field) {
		// A multi-value dependent field is treated as holding a list of ContainerLink, and a
		// single-value one as holding one ContainerLink. The casts below rely on this.
		if(Preconditions.checkNotNull(field.dependsOn()).isMultiValue()) {
			List<String> dependentValueIds = getDependentMultiContainerLinkIds(field);
			// For example, programIds [5, 9] and chosen ids [9, 12] share 9, so the item is kept.
			// Programs [5] against chosen [12] share nothing, so the item is dropped.
			return doesAnyDependentValueMatchItemPrograms(getProgramIds(item), dependentValueIds);
		}
		else {
			// In the single-value case the item is kept only if its programIds contain the chosen
			// link's id. A link with a null id fails the precondition.
			return getProgramIds(item).contains(getDependentContainerLinkIdChecked(field));
		}
	}

	@SuppressWarnings("unchecked")
	private List<String> getDependentMultiContainerLinkIds(Field<?> field) {
		// The unchecked cast means any other value type fails with a ClassCastException while the
		// list is read.
		return ((List<ContainerLink>) getDependentFieldValueChecked(field)).stream()
				.map(ContainerLink::getId)
				.collect(Collectors.toList());
	}

	private String getDependentContainerLinkIdChecked(Field<?> field) {
		return Preconditions.checkNotNull(((ContainerLink) getDependentFieldValueChecked(field)).getId());
	}

	/**
	 * listOptions has already ensured this value was non-null, so checkNotNull turns any later
	 * null into an exception rather than a silent mismatch.
	 */
	private Object getDependentFieldValueChecked(Field<?> field) {
		return Preconditions.checkNotNull(getDependentFieldValue(field));
	}

	@Nullable
	private Object getDependentFieldValue(Field<?> field) {
		// A field with no dependency is an error, so the exception message names the field instead
		// of the method returning null.
		Field<?> dependentField = Preconditions.checkNotNull(
				field.dependsOn(),
				MessageFormat.format(
						"Unable to list scoped options for field ({0}), no field dependency found.",
						field));
		// The context holds the value currently chosen for the dependent field, looked up by that
		// field.
		return getContext().getAttribute(dependentField);
	}

	private boolean doesAnyDependentValueMatchItemPrograms(List<String> programIds, List<String> dependentValueIds) {
		// Collections.disjoint is true when the lists share no element, so its negation means at
		// least one id is common.
		return !Collections.disjoint(programIds, dependentValueIds);
	}

	private List<String> getProgramIds(JiraAlignItem item) {
		// Reads the item's programIds attribute as a list of string ids, which are compared with
		// ContainerLink ids.
		return item.getAttributeAsList("programIds");
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
