package com.selvovo.artifacts.spi.extension;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.AbstractModule;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.util.Types;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The values given to one run of a contributed operation.
 */
public final class ContributedOperationContext {

	private final Map<Class<?>, List<?>> lists;

	private ContributedOperationContext(Map<Class<?>, List<?>> lists) {
		// Copied so a created context stays fixed, even if its builder is used again.
		this.lists = ImmutableMap.copyOf(lists);
	}

	/**
	 * Builds a {@link ContributedOperationContext}.
	 */
	public static final class Builder {

		private final ContributedOperationParameterTypes parameterTypes;

		private final Map<Class<?>, List<?>> lists = new LinkedHashMap<>();

		Builder(ContributedOperationParameterTypes parameterTypes) {
			this.parameterTypes = parameterTypes;
		}

		public <T> Builder bindListOfValues(Class<T> type, List<T> values) {
			// Only types declared by the service provider may be bound.
			if (!parameterTypes.allowsListOf(type)) {
				throw new IllegalArgumentException("Lists of " + type.getName() + " are not a parameter type");
			}
			// Copied, so later changes to values are not seen; binding a type again replaces its
			// list. Null elements are rejected.
			lists.put(type, ImmutableList.copyOf(values));
			return this;
		}

		public ContributedOperationContext create() {
			return new ContributedOperationContext(lists);
		}
	}

	/**
	 * The bindings of the values, for the operation's injector.
	 */
	Module toModule() {
		return new AbstractModule() {

			@Override
			@SuppressWarnings({ "unchecked", "rawtypes" })
			protected void configure() {
				// Binds each list as List<type>, e.g. List<String> for String.class; the raw Key
				// is needed because the type is known only at run time.
				lists.forEach((type, values) -> bind((Key) Key.get(Types.listOf(type))).toInstance(values));
			}
		};
	}
}
