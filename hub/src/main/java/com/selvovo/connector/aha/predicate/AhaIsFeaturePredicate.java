package com.selvovo.connector.aha.predicate;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.spi.conditional.OperationCondition;
import com.selvovo.connector.aha.model.AhaTypes;

import org.eclipse.jdt.annotation.NonNull;

/** Predicate that is only satisfied if an entity is an Aha feature */
public class AhaIsFeaturePredicate implements OperationCondition {
	/**
	 * Delegates to AhaTypes; operations guarded by this condition run only for entities it
	 * accepts.
	 */
	public boolean isSatisfied(@NonNull Entity entity) {
		return AhaTypes.isFeature(entity);
	}
}
