/*
 * Lists the active views as field options. The injected RestClient walks every page of
 * /views/active.json through ZendeskPaginationStrategy, and each page's views become
 * ValueWithLabel entries appended in page order. The ordering hook returns OptionsOrdering.none()
 * rather than a sorting comparator.
 */
package com.selvovo.connector.zendesk.options;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.model.ZendeskViewResponse;
import com.selvovo.connector.zendesk.rest.ZendeskPaginationStrategy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ZendeskListViewsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Blocking
	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		List<ZendeskViewResponse> pagedResponse = client.doGetPaged("/views/active.json", ZendeskViewResponse.class,
				new ZendeskPaginationStrategy<>());
		List<ValueWithLabel> projectList = new ArrayList<>();
		// Each page response yields a list of options, so addAll flattens all pages into one list;
		// with no pages the result is an empty list, not null.
		for (ZendeskViewResponse view : pagedResponse) {
			projectList.addAll(view.toValueWithLabel());
		}
		return projectList;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
