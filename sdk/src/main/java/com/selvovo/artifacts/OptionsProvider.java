package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;

/**
 * Gives the options a field of an entity may take, which can depend on the entity's other values.
 */
public interface OptionsProvider {

	/**
	 * The whole entity is passed because the options can depend on its other values.
	 */
	Options listOptions(Entity entity, Field<?> field);
}
