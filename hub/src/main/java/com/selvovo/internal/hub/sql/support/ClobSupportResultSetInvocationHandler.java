package com.selvovo.internal.hub.sql.support;

import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jdt.annotation.Nullable;

class ClobSupportResultSetInvocationHandler extends AbstractSqlInvocationHandler<ResultSet> {

	ClobSupportResultSetInvocationHandler(ResultSet delegate) {
		super(delegate);
	}

	@Override
	protected @Nullable
	Object performInvocation(Object proxy, Method method, Object[] args) throws SQLException, IllegalAccessException,
			IllegalArgumentException {
		if (method.getName().equals("getClob")) {
			// Reads the column as a string and wraps it, so callers get a Clob without the
			// driver's LOB support. Both the column-index and the column-label overloads are
			// handled.
			String string = args[0] instanceof String ? delegate.getString((String) args[0])
					: delegate.getString((Integer) args[0]);
			if (string != null) {
				return new ClobSupport(string);
			}
			// SQL NULL stays null instead of becoming an empty Clob.
			return null;
		} else {
			return invokeWithExceptionTranslation(method, args);
		}
	}

}
