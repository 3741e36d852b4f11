/*
 * Builds a ResultSet proxy with no rows: next always returns false, close does nothing, and any
 * other call throws UnsupportedOperationException. Callers may therefore only loop over it and
 * close it.
 */
package com.selvovo.internal.connector.tasktop.sql.strategy;

import com.google.common.base.Preconditions;
import com.google.common.reflect.AbstractInvocationHandler;
import com.google.common.reflect.Reflection;

import java.lang.reflect.Method;
import java.sql.ResultSet;

import org.eclipse.jdt.annotation.Nullable;

public class EmptyResultSet {

	public static ResultSet create() {
		// Guava's AbstractInvocationHandler answers equals, hashCode and toString itself, so only
		// the other ResultSet methods reach handleInvocation.
		return Reflection.newProxy(ResultSet.class, new AbstractInvocationHandler() {
			@Override
			@Nullable
			protected Object handleInvocation(@Nullable Object proxy, @Nullable Method invokedMethod,
					@Nullable Object[] args) throws Throwable {
				Method method = Preconditions.checkNotNull(invokedMethod);
				if (method.getName().equals("next")) {
					return false;
				} else if (method.getName().equals("close")) {
					return null;
				}

				throw new UnsupportedOperationException();
			}
		});
	}

	private EmptyResultSet() {
		// Utility class -- do nothing
	}
}
