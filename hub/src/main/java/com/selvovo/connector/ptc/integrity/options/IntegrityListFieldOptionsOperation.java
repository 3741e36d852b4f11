/*
 * Lists the active pick values of a labelled field by asking the Integrity server for that field's
 * metadata. requestFieldMetaData sends a 'fields' command for the field's localized name with
 * schema fields. getPickResponse then takes the 'picks' value of the first returned item.
 * getValueWithLabels turns each active pick into an option whose id is its integer value as text
 * and whose label is its label, and the options keep the server's order.
 */
package com.selvovo.connector.ptc.integrity.options;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.convert.fields.IntegrityLocalizedFieldNames;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private ArtifactRepository repository;

	@Inject
	private SoapClient client;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// When there is no metadata or no picks value, the result is an empty list rather than
		// null, even though null is allowed.
		IntegrityTypeValue picksResponse = getPickResponse(field);
		if (picksResponse == null) {
			return Lists.newArrayList();
		}

		return getValueWithLabels(picksResponse);
	}

	private List<ValueWithLabel> getValueWithLabels(IntegrityTypeValue picksResponse) {
		List<IntegrityWorkItem> picks = picksResponse.getWorkItems();
		return getValueWithLabels(picks);
	}

	private List<ValueWithLabel> getValueWithLabels(List<IntegrityWorkItem> picks) {
		List<ValueWithLabel> valueWithLabels = new ArrayList<>();
		for (IntegrityWorkItem pick : picks) {
			String label = pick.getStringValue("label");
			Integer value = pick.getIntegerValue("value");
			Boolean active = pick.getBooleanValue("active");
			// A pick is kept only if it has both a value and a label and its active flag is
			// exactly true; a missing active flag counts as inactive. For example, a pick with
			// value 3, label High and active true becomes the option with id "3" and label High.
			if (value != null && label != null && Objects.equals(active, Boolean.TRUE)) {
				valueWithLabels.add(ValueWithLabel.create(String.valueOf(value), label));
			}
		}
		return valueWithLabels;
	}

	private @Nullable IntegrityTypeValue getPickResponse(Field<?> field) {
		List<IntegrityWorkItem> fieldMetaDataResponse = requestFieldMetaData(field);
		if (fieldMetaDataResponse.isEmpty()) {
			return null;
		}
		// Only the first metadata item is read. The result is null if that item has no picks
		// value.
		return fieldMetaDataResponse.get(0).getIntegrityTypeValueByName("picks");
	}

	private List<IntegrityWorkItem> requestFieldMetaData(Field<?> field) {
		IntegrityCommandBuilder builder = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "fields");
		// The server is queried by the field's localized name, not by its template name.
		builder.withSelection(IntegrityLocalizedFieldNames.localizedNameFor(field));
		builder.withSchemaFields();
		IntegrityCommandRequest request = builder.create();
		IntegrityWorkItemsResponse response = client.doCall("/2009/Generic/",
				IntegrityWorkItemsResponse.class, request);
		return response.getWorkItems();
	}

	/**
	 * Disables sorting, so options appear in the order the server returned them.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
