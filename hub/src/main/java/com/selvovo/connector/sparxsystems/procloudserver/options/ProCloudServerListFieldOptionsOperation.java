/*
 * Lists a field's options by fetching the resource shape from the server on every call. It finds
 * the first OSLC property whose field details name equals the field identity and turns that
 * property's allowed values into labelled values, keeping the server's order.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerFieldAttributes;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerOslcProperty;
import com.selvovo.connector.sparxsystems.procloudserver.model.ProCloudServerResourceShapeWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the options of a field from the allowed values in the server's resource shape.
 */
public class ProCloudServerListFieldOptionsOperation extends ListFieldOptionsOperation {
	private static final Logger LOGGER = LoggerFactory.getLogger(ProCloudServerListFieldOptionsOperation.class);

	@Inject
	private RestClient restClient;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		List<String> allowedValues = new ArrayList<>();
		List<ProCloudServerOslcProperty> resourceShape = restClient
				.doGet("/am/rs/resource/", ProCloudServerResourceShapeWrapper.class).getResourceShape();
		// Properties without field details are skipped before checkNotNull, so the predicate does
		// not throw on them.
		ProCloudServerOslcProperty property = resourceShape.stream().filter(
				f -> f.getFieldDetails() != null && field.getIdentity().equals(Preconditions.checkNotNull(f.getFieldDetails()).getName())).findFirst()
				.orElse(null);
		if (property == null) {
			LOGGER.warn("Unable to find OSLC property for field {} from the server. Could not list options.", field.getLabel());
			// An unknown field gets empty options and a warning rather than an exception.
			return Collections.emptyList();
		}
		// The filter already required non-null details, so this check only guards the nullable
		// getter; if it were null, allowedValues would stay the initial empty list.
		ProCloudServerFieldAttributes fieldDetails = property.getFieldDetails();
		if(fieldDetails != null){
			allowedValues = fieldDetails.getAllowedValues();
		}
		return ValueWithLabels.fromStrings(allowedValues);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
