/*
 * Fixes the set and order of field converters used for artifact attributes.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.connector.tricentis.tosca.convert.values.ToscaTestCaseWorkStateConverter;

import java.util.List;

public class ToscaArtifactFieldsConverter extends ToscaCompositeFieldConverter {

	/**
	 * Order matters: the composite uses the first converter whose canConvert accepts an attribute,
	 * so an attribute two converters accept goes to the earlier one.
	 */
	private static final List<ToscaFieldConverter> ARTIFACT_FIELD_CONVERTERS = List.of(
			new ToscaStringFieldConverter(),
			new ToscaBooleanFieldConverter(),
			new ToscaInt32FieldConverter(),
			new ToscaDoubleFieldConverter(),
			new ToscaExecutionResultFieldConverter(),
			new ToscaSynchronizationPolicyFieldConverter(),
			new ToscaCheckoutStateFieldConverter(),
			new ToscaIssueTypeFieldConverter(),
			new ToscaTestCaseWorkStateConverter(),
			new ToscaResultAggregationFieldConverter()
	);

	public ToscaArtifactFieldsConverter() {
		super(ARTIFACT_FIELD_CONVERTERS);
	}

}
