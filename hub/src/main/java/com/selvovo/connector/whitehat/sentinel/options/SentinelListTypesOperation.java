package com.selvovo.connector.whitehat.sentinel.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.schema.SentinelFieldBuilders;

import java.util.List;

/**
 * The four artifact types: DAST and SAST vulnerabilities and assets.
 */
public class SentinelListTypesOperation extends ListFieldOptionsOperation {

	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// This list is fixed, so a new type has to be added here as well as in
		// SentinelFieldBuilders.
		return ImmutableList.of(SentinelFieldBuilders.DAST_VULNERABILITY, SentinelFieldBuilders.SAST_VULNERABILITY,
				SentinelFieldBuilders.DAST_ASSET, SentinelFieldBuilders.SAST_ASSET);
	}
}
