/*
 * Builds the selectable options for a list field from a REST endpoint named in the field's
 * properties. It fetches the items page by page, drops items without an id, turns the rest into
 * value-label pairs and orders them by label. Because the endpoint comes from the field, one class
 * can serve many list fields.
 */
package com.selvovo.connector.atlassian.jiraalign.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.model.JiraAlignItem;
import com.selvovo.connector.atlassian.jiraalign.rest.JiraAlignPaginationStrategy;
import com.selvovo.connector.atlassian.jiraalign.schema.JiraAlignFieldProperties;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class JiraAlignListOptions extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The first request asks for 100 items starting at offset 0, and the endpoint is put in
		// place of {endpoint} after the leading slash. JiraAlignPaginationStrategy decides how any
		// further pages are requested, and each page arrives as an array.
		List<JiraAlignItem[]> options = client.doGetPaged(
				UriUtil.replaceUriVariables("/{endpoint}?$top={pageSize}&$skip=0",
						getEndpoint(field), 100),
				JiraAlignItem[].class, new JiraAlignPaginationStrategy());
		// The page arrays are flattened into one stream. Pages of 100 and 37 items give up to 137
		// options, fewer if some items lack an id.
		return options.stream().map(Arrays::asList).flatMap(Collection::stream)
				.filter(this::isValidItem)
				.map(JiraAlignItem::toValueWithLabel)
				.collect(Collectors.toList());
	}

	private String getEndpoint(Field<?> field) {
		return field.getPropertyChecked(JiraAlignFieldProperties.LIST_OPTIONS_ENDPOINT);
	}

	/**
	 * An item with a null id is skipped, since the option needs an id for its value.
	 */
	private boolean isValidItem(JiraAlignItem item) {
		return item.getId() != null;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
