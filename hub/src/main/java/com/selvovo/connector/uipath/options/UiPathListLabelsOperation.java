/*
 * Offers the project's object labels as options for the labels field. One GET returns them as a
 * string array, each string becomes an option through the single-argument factory, and the options
 * are sorted by label.
 */
package com.selvovo.connector.uipath.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class UiPathListLabelsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> fieldScope) {
		// The whole list comes from this one request, with no pagination strategy, unlike the
		// project and user lists.
		String[] labels = client.doGet("/{#projectId}/objectlabels/all", String[].class);
		return Arrays.stream(labels)
				.map(ValueWithLabel::create)
				.collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> fieldScope) {
		return OptionsOrdering.byLabel();
	}
}
