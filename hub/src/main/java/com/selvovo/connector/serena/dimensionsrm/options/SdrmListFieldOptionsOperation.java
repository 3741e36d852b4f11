/*
 * Lists the allowed values of a server attribute for a schema field. The class name is read from
 * the field's class-name property and used to query that class's attribute definitions. The method
 * then picks the definition whose name equals the field's identity and returns its values as
 * string options. The server's order is kept, with no sorting.
 */
package com.selvovo.connector.serena.dimensionsrm.options;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.serena.dimensionsrm.SdrmConstants;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryAttributesRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryAttributesResponse;
import com.selvovo.connector.serena.dimensionsrm.soap.SdrmSoapOperation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	protected SoapClient client;

	@Inject
	protected ArtifactRepository repository;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {

		QueryAttributesRequest queryAttributes = new QueryAttributesRequest();
		// A field without the class-name property cannot be queried, so the checked getter is used
		// instead of a plain one.
		String className = field.getPropertyChecked(SdrmConstants.ATTRIBUTE_CLASS_NAME);
		queryAttributes.setClassName(className);

		QueryAttributesResponse response = new SdrmSoapOperation().execute(client, repository, getContext(),
				queryAttributes, QueryAttributesResponse.class);

		return getAttributeValues(response, field);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No ordering, so the values keep the order in which the attribute definition lists them.
		return OptionsOrdering.none();
	}

	private List<ValueWithLabel> getAttributeValues(QueryAttributesResponse response, Field<?> field) {
		List<AttributeDef> attributeDefs = response.getResult().getItems();

		for (AttributeDef attributeDef : attributeDefs) {
			// The first attribute whose name equals the field identity wins, and the comparison is
			// case-sensitive.
			if (field.getIdentity().equals(attributeDef.getName())) {
				return ValueWithLabels.fromStrings(attributeDef.getValues().getItems());
			}
		}

		// An unknown attribute name gives an empty option list, not an error.
		return Collections.emptyList();

	}
}
