package com.selvovo.artifacts.authentication.spi;

import com.selvovo.artifacts.authentication.AuthenticationSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DeclaredFields;

import java.util.List;

/**
 * Defines the settings of an authenticator: by default the public static {@link Field} constants the subclass
 * declares.
 */
public abstract class DefineAuthenticationSchema {

	/**
	 * Subclasses override this to choose fields from the scope's values. The default ignores the
	 * scope.
	 */
	protected List<Field<?>> defineSchema(AuthenticationSchemaScope scope) {
		return DeclaredFields.declaredBy(getClass(), DefineAuthenticationSchema.class);
	}

	/**
	 * Called by the runtime.
	 */
	public List<Field<?>> execute(AuthenticationSchemaScope scope) {
		return defineSchema(scope);
	}
}
