/*
 * Contract for copying an entity's contents into a mutable entity under a transformation context,
 * optionally steered by an EntityTransformerConfiguration.
 */
package com.selvovo.hub.transform;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.hub.transform.context.ValueTransformationContext;

public interface EntityTransformer {

	/**
	 * Transforms entityA into entityB.
	 */
	void transform(ValueTransformationContext context, MutableEntity entityB, Entity entityA);

	void transform(ValueTransformationContext context, MutableEntity entityB, Entity entityA,
			EntityTransformerConfiguration configuration);

}
