/*
 * Forwards each Connection call to the wrapped connection and wraps any Statement it returns in a
 * ClobSupportStatementInvocationHandler proxy; other results pass through unchanged.
 */
package com.selvovo.internal.hub.sql.support;

import com.google.common.reflect.Reflection;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.jdt.annotation.Nullable;

class ClobSupportConnectionInvocationHandler extends AbstractSqlInvocationHandler<Connection> {

	public ClobSupportConnectionInvocationHandler(Connection delegate) {
		super(delegate);
	}

	@Override
	protected @Nullable
	Object performInvocation(Object proxy, Method method, Object[] args) throws IllegalAccessException,
			IllegalArgumentException, SQLException {
		Object value = invokeWithExceptionTranslation(method, args);
		if (value instanceof Statement) {
			// Proxying the method's declared return type keeps PreparedStatement or
			// CallableStatement results castable to that interface.
			value = Reflection.newProxy(method.getReturnType(), new ClobSupportStatementInvocationHandler(
					(Statement) value));
		}
		return value;
	}

}
