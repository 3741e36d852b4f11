package com.selvovo.internal.hub.sql.support;

import com.google.common.io.CharStreams;
import com.google.common.reflect.Reflection;

import java.io.IOException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.jdt.annotation.Nullable;

class ClobSupportStatementInvocationHandler extends AbstractSqlInvocationHandler<Statement> {

	public ClobSupportStatementInvocationHandler(Statement delegate) {
		super(delegate);
	}

	@Override
	protected @Nullable
	Object performInvocation(Object proxy, Method method, Object[] args) throws SQLException, IllegalAccessException,
			IllegalArgumentException, IOException {
		if (method.getName().equals("setClob")) {
			// Streamed CLOBs are materialized into a String and set using setString.
			// TODO remember not all statements are PreparedStatements - only support the PreparedStatement for now.
			if (args.length >= 2 && args[1] instanceof Readable) {
				((PreparedStatement) delegate).setString((Integer) args[0], CharStreams.toString((Readable) args[1]));
				// The value has already been set as a string, so the real setClob is never called.
				return null;
			} else {
				// Any setClob form without a Readable second argument is rejected, for example a
				// Clob object or an index-only call.
				throw new UnsupportedOperationException();
			}
		}

		/* CLOB-typed "setNull" calls are passed on as LONGVARCHAR instead. */
		if (method.getName().equals("setNull") && args[1].equals(java.sql.Types.CLOB)) {
			// Edits the argument array in place before it is forwarded to the delegate.
			args[1] = java.sql.Types.LONGVARCHAR;
		}

		Object value = invokeWithExceptionTranslation(method, args);
		if (value instanceof ResultSet) {
			// Result sets from queries are proxied too, so getClob reads on them go through the
			// string conversion.
			value = Reflection.newProxy(ResultSet.class, new ClobSupportResultSetInvocationHandler((ResultSet) value));
		}

		return value;
	}

}
