/*
 * Supplies the choices of a dropdown field by fetching the field's own definition from the URI
 * stored on it. Each returned choice becomes a value-label pair, and the options are ordered by
 * label.
 */
package com.selvovo.connector.microsoft.sharepoint.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.sharepoint.convert.fields.SharePointFieldConverter;
import com.selvovo.connector.microsoft.sharepoint.model.OData;
import com.selvovo.connector.microsoft.sharepoint.model.ODataResponse;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SharePointListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The field must carry its definition URI under FIELD_URI; checkNotNull throws a
		// NullPointerException when it is absent, so no request is sent.
		ODataResponse response = client.doGet(
				Preconditions.checkNotNull(field.getProperty(SharePointFieldConverter.FIELD_URI)),
				ODataResponse.class);
		OData data = response.getData();
		// Each choice is passed alone to ValueWithLabel.create, so the same argument is used for
		// both value and label.
		return data.getChoices().stream().map(d -> ValueWithLabel.create(d)).collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
