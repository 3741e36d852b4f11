/*
 * Variant retriever whose buildField sets only identity and label, so read-only, volatility,
 * change-detection and required settings are not applied, while properties added when the builder
 * was created remain.
 */
package com.selvovo.connector.planview.schema.custom;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.schema.FieldBuilder;

import java.util.List;

/**
 * Custom field schema retriever that builds fields with only their identity and label.
 */
public class PlanviewQueryLanguageCustomFieldSchemaRetriever extends PlanviewCustomFieldSchemaRetriever{
	
	@Override
	protected Field<?> buildField(FieldBuilder<?, ?> rawBuilder,
			PlanviewSchemaRow row) {
		return rawBuilder.identity(row.getIdentity()).label(row.getLabel()).create();
	}

	public PlanviewQueryLanguageCustomFieldSchemaRetriever(SoapClient client,
			List<String> alternateMapTables) {
		super(client, alternateMapTables);
	}
}
