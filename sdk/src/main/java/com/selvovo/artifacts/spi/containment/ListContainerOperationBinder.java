package com.selvovo.artifacts.spi.containment;

import com.selvovo.artifacts.schema.FieldTemplate;

/**
 * Receives, from a {@link ListContainerOperationBinderOperation}, the operation that lists the containers of the
 * fields made from a template; implemented by the runtime.
 */
public interface ListContainerOperationBinder {

	/**
	 * Binds the operation for every field made from the template, on the entity being bound.
	 */
	void bind(Class<? extends ListContainerOperation> operation, FieldTemplate<?> fieldTemplate);
}
