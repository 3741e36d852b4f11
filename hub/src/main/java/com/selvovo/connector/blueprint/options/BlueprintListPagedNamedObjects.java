/*
 * Base for option lists built from Blueprint named objects that the server returns in pages. A
 * subclass supplies the list URL, the Content-range prefix and the page payload class. listOptions
 * builds a pagination strategy from these, fetches every page from the first page URL onward,
 * flattens the pages into one list and converts it to options sorted by label.
 */
package com.selvovo.connector.blueprint.options;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.blueprint.model.BlueprintNamedObject;
import com.selvovo.connector.blueprint.rest.BlueprintRestClient;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public abstract class BlueprintListPagedNamedObjects<T extends List<M>, M extends BlueprintNamedObject> extends
		ListFieldOptionsOperation {

	@Inject
	private BlueprintRestClient blueprintRestClient;

	@Override
	@Blocking
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		BlueprintPaginationStrategy<T> pagination = createPaginationStrategy();
		// Each page payload is itself a list of objects, so the pages are flattened in page order
		// before conversion.
		List<M> objects = blueprintRestClient.getRestClient()
				.doGetPaged(pagination.getFirstPageUrl(), getPayloadClass(), pagination).stream()
				.flatMap(Collection::stream).collect(Collectors.toList());
		List<ValueWithLabel> valuesWithLabels = toValueWithLabels(objects);
		return valuesWithLabels;
	}

	/**
	 * Hook for subclasses; BlueprintListTypes overrides it to filter types and add properties.
	 */
	protected List<ValueWithLabel> toValueWithLabels(List<M> objects) {
		return ValueWithLabels.fromObjects(objects);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	protected BlueprintPaginationStrategy<T> createPaginationStrategy() {
		return new BlueprintPaginationStrategy<T>(getUrl(), getContentRangeHeaderPrefix());
	}

	protected abstract String getUrl();

	protected abstract String getContentRangeHeaderPrefix();

	protected abstract Class<T> getPayloadClass();

}
