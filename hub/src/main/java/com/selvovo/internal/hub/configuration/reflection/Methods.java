/*
 * Invokes a reflective method on the given target with the given arguments, passing any thrown
 * exception to CheckedExecutor.propagate and throwing what that returns.
 */
package com.selvovo.internal.hub.configuration.reflection;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;

import java.lang.reflect.Method;

import org.eclipse.jdt.annotation.Nullable;

public class Methods {
	@Nullable
	public static Object invoke(Method method, Object object, Object... arguments) {
		try {
			return Preconditions.checkNotNull(method).invoke(object, arguments);
		} catch (Exception e) {
			throw CheckedExecutor.propagate(e);
		}
	}

	private Methods() {

	}
}
