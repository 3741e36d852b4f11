/*
 * Wraps another options strategy. For a connector of one specific kind, it removes the option with
 * id "derby" from every option list it returns. For any other connector, the delegate's options
 * pass through as they are.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.ArrayList;
import java.util.List;

class FilterDerbyOptionsStrategy extends OptionsStrategy {

	private static final String TASKTOP_SQL_CONNECTOR_KIND = "com.selvovo.connector.tasktop.sql";
	private static final String DERBY_OPTION_ID = "derby";

	private final ArtifactConnector connector;
	private final OptionsStrategy delegate;

	FilterDerbyOptionsStrategy(ArtifactConnector connector, OptionsStrategy delegate) {
		this.connector = checkNotNull(connector);
		this.delegate = checkNotNull(delegate);
	}

	@Override
	public boolean includeOptions() {
		return delegate.includeOptions();
	}

	@Override
	public Options listOptions(Field<?> field) {
		return filter(delegate.listOptions(field));
	}

	private Options filter(Options options) {
		// The kind is compared exactly and case-sensitively, on every call.
		if (connector.getKind().equals(TASKTOP_SQL_CONNECTOR_KIND)) {
			List<ValueWithLabel> filteredValues = new ArrayList<>();
			for (ValueWithLabel value : options) {
				// Option ids are compared exactly; all other options keep their original order in
				// the new Options.
				if (!value.getId().equals(DERBY_OPTION_ID)) {
					filteredValues.add(value);
				}
			}
			return Options.create(filteredValues);
		} else {
			return options;
		}
	}

}
