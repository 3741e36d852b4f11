package com.selvovo.connector.whitehat.sentinel.schema;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;

/**
 * Satisfied when the entity's type is the DAST ASSET type.
 */
public class SentinelIsDastAsset implements OperationCondition {

	@Override
	public boolean isSatisfied(Entity entity) {
		// An entity without a type is never satisfied.
		return SentinelFields.isType(entity, SentinelFieldBuilders.DAST_ASSET);
	}
}
