/*
 * Lists every tag as an option for the tags field. It walks all pages of the tags endpoint and
 * maps each page to options. Duplicates are dropped, and the result is sorted by label.
 */
package com.selvovo.connector.zendesk.options;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.model.ZendeskTagsResponse;
import com.selvovo.connector.zendesk.rest.ZendeskPaginationStrategy;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;

public class ZendeskListTagOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Blocking
	@Override
	protected @NonNull List<ValueWithLabel> listOptions(Field<?> field) {
		try {
			List<ValueWithLabel> options = restClient.doGetPaged("/tags.json", ZendeskTagsResponse.class,
					new ZendeskPaginationStrategy(), ZendeskTagsResponse::getTagOptions);
			// distinct uses equals, so a tag appearing on two pages is kept once, at its first
			// position.
			return options.stream().distinct().collect(Collectors.toList());
		} catch (PermissionDeniedException e) {
			// Without permission to read tags, the field shows no options instead of failing.
			return Collections.emptyList();
		}
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
