/*
 * Offers every supported artifact type as an option of the type field, built from the allTypes
 * labels and sorted by label, so this listing makes no server request.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ProCloudServerListTypesOperation extends ListFieldOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		return ProCloudServerArtifactType.allTypes().stream().map(type -> type.toValueWithLabel()).collect(Collectors.toList());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// byLabel replaces the fixed allTypes order with label order.
		return OptionsOrdering.byLabel();
	}

}
