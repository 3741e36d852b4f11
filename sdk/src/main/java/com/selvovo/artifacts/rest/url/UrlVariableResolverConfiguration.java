package com.selvovo.artifacts.rest.url;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The URL variable resolvers of a connector, registered by its configurators under the variable names used in URL
 * templates ({@code {#name}}).
 */
public class UrlVariableResolverConfiguration {

	private final Map<String, UrlVariableResolver> resolvers = new LinkedHashMap<>();

	/**
	 * The resolver class needs a constructor without arguments (it may be private).
	 */
	public void registerVariableResolver(String variableName, Class<? extends UrlVariableResolver> resolverClass) {
		// One instance is created at registration and shared by all lookups. Registering a name
		// again replaces its resolver.
		resolvers.put(variableName, instantiate(resolverClass));
	}

	@Nullable
	public UrlVariableResolver getVariableResolver(String variableName) {
		// Returns null for names that were never registered.
		return resolvers.get(variableName);
	}

	private static UrlVariableResolver instantiate(Class<? extends UrlVariableResolver> resolverClass) {
		try {
			Constructor<? extends UrlVariableResolver> constructor = resolverClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			// This covers a missing no-argument constructor, an abstract class and a constructor
			// that throws.
			throw new IllegalArgumentException("Cannot create the URL variable resolver " + resolverClass.getName(), e);
		}
	}
}
