/*
 * Declares which person fields the connector can search on, by overriding one hook of the base
 * capabilities operation with a fixed set of person-schema fields.
 */
package com.selvovo.connector.qasymphony.qtestmanager;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactConnectorCapabilitiesOperation;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyPersonSchema;

import java.util.Set;

public class QaSymphonyArtifactConnectorCapabilities extends DefineArtifactConnectorCapabilitiesOperation {

	/**
	 * Returns the same six fields on every call, ignoring any state; a person field left out of
	 * this immutable set is not reported as searchable.
	 */
	@Override
	protected Set<Field<?>> getSupportedPersonSearchFields() {
		return ImmutableSet.of(QaSymphonyPersonSchema.ID, QaSymphonyPersonSchema.EMAIL,
				QaSymphonyPersonSchema.FULL_NAME, QaSymphonyPersonSchema.USERNAME, QaSymphonyPersonSchema.FIRST_NAME,
				QaSymphonyPersonSchema.LAST_NAME);
	}

}
