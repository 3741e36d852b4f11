package com.selvovo.internal.hub.sql.support;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.reflect.AbstractInvocationHandler;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Abstract invocation handler for SQL interfaces that unwraps {@link SQLException}s from
 * {@link InvocationTargetException}s. Provides methods for invoking the delegate with exception translation, and for
 * implementing methods that may throw {@link SQLException}s
 * 
 */
abstract class AbstractSqlInvocationHandler<T> extends AbstractInvocationHandler {

	protected final T delegate;

	/**
	 * Fails fast on a null delegate, because every forwarded call uses it.
	 */
	AbstractSqlInvocationHandler(T delegate) {
		this.delegate = Preconditions.checkNotNull(delegate);
	}

	@Override
	protected @Nullable
	Object handleInvocation(@Nullable Object proxy, @Nullable Method method, @Nullable Object[] args) throws Throwable {
		// The framework's nullable parameters are narrowed to non-null here, so subclasses may
		// rely on them; a no-argument call is expected to arrive as an empty array.
		return performInvocation(Preconditions.checkNotNull(proxy), Preconditions.checkNotNull(method),
				Preconditions.checkNotNull(args));
	}

	protected abstract @Nullable
	Object performInvocation(Object proxy, Method method, Object[] args) throws SQLException, IllegalAccessException,
			IllegalArgumentException, IOException;

	protected Object invokeWithExceptionTranslation(Method method, Object[] args) throws SQLException,
			IllegalAccessException, IllegalArgumentException {
		try {
			// An InvocationTargetException holds the delegate's own exception, so it is unwrapped
			// rather than thrown as reflection noise.
			return method.invoke(delegate, args);
		} catch (InvocationTargetException e) {
			/*
			 * SQL exceptions wrapped in an invocation exception are rethrown as they are; any other cause is
			 * propagated.
			 */
			Throwables.throwIfInstanceOf(e.getCause(), SQLException.class);
			// Reached only when the cause is not an SQLException.
			throw SqlCheckedExecutor.propagate(e.getCause());
		}
	}

	@Override
	public String toString() {
		// Proxies print as the object they wrap.
		return delegate.toString();
	}
}
