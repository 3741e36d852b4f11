package com.selvovo.connector.intland.codebeamer.options.v3;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3TrackerField;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists the options of a choice field from the tracker schema, where a v3 field's identity is
 * its field id (table columns included).
 */
class CodeBeamerV3ListTrackerFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		CodeBeamerV3TrackerField[] trackerFields = restClient.doGet("/trackers/{#$tracker}/schema",
				CodeBeamerV3TrackerField[].class);
		// Table columns are searched right after their table field, so a column id also finds its
		// options; the first field with a matching id wins.
		return Arrays.stream(trackerFields)
				.flatMap(trackerField -> Stream.concat(Stream.of(trackerField),
						trackerField.getTableColumns().stream()))
				.filter(trackerField -> field.getIdentity().equals(trackerField.getId()))
				.findFirst()
				.<List<ValueWithLabel>> map(trackerField -> ValueWithLabels.fromObjects(trackerField.getOptions()))
				.orElse(Collections.emptyList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Options are sorted by label, not kept in the order the server sends.
		return OptionsOrdering.byLabel();
	}
}
