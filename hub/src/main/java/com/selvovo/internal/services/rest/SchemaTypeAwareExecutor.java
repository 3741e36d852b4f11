package com.selvovo.internal.services.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.executor.CheckedExecutor;

import java.text.MessageFormat;
import java.util.concurrent.Callable;

class SchemaTypeAwareExecutor {

	/**
	 * Executes the given Callable based on the given SchemaType
	 * 
	 * @param <T>
	 *            return type
	 * @param artifactCallable
	 *            to be executed if the schemaType is {@link SchemaType#ARTIFACT}
	 * @param testStepCallable
	 *            to be executed if the schemaType is {@link SchemaType#TEST_STEP}
	 * @param worklogCallable
	 *            to be executed if the schemaType is {@link SchemaType#WORKLOG}
	 * @param schemaType
	 *            must be {@link SchemaType#ARTIFACT}, {@link SchemaType#TEST_STEP} or {@link SchemaType#WORKLOG}
	 * @return result of executed callable
	 */
	public static <T> T call(Callable<T> artifactCallable, Callable<T> testStepCallable, Callable<T> worklogCallable,
			SchemaType schemaType) {
		Preconditions.checkNotNull(artifactCallable, "Must provide an artifactCallable");
		Preconditions.checkNotNull(testStepCallable, "Must provide a testStepCallable");
		Preconditions.checkNotNull(worklogCallable, "Must provide a worklogCallable");
		Preconditions.checkNotNull(schemaType, "Must provide a schemaType");
		// Exactly one callable runs and the others are never invoked. Checked exceptions are
		// handled by CheckedExecutor and are not declared by this method.
		switch (schemaType) {
		case ARTIFACT:
			return CheckedExecutor.call(artifactCallable);
		case TEST_STEP:
			return CheckedExecutor.call(testStepCallable);
		case WORKLOG:
			return CheckedExecutor.call(worklogCallable);
		default:
			// Reachable only if a SchemaType constant is added without a matching case here, so
			// every new constant needs its own branch.
			throw unknownSchemaType(schemaType);
		}
	}

	private static IllegalArgumentException unknownSchemaType(SchemaType schemaType) {
		return new IllegalArgumentException(MessageFormat.format("Unsupported schema type {0}", schemaType));
	}

	private SchemaTypeAwareExecutor() {
	}

}
