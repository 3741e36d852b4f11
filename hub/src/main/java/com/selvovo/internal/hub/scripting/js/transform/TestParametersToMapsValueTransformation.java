/*
 * Converts a list of test parameters into a list of maps, one map per parameter in the same order,
 * by handing each element to TestParameterToMapTransformation.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.testmanagement.TestParameter;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class TestParametersToMapsValueTransformation extends
		AbstractValueTransformation<List<TestParameter>, List<Map>> {

	private final Provider<TestParameterToMapTransformation> delegate;

	@Inject
	TestParametersToMapsValueTransformation(Provider<TestParameterToMapTransformation> delegate) {
		super("test-parameters-to-maps", "Copy", ValueType.createMultiValueType(TestParameter.class), ValueType
				.createMultiValueType(Map.class));
		this.delegate = delegate;
	}

	@Override
	@Nullable
	public List<Map> transform(ValueTransformationContext context, @Nullable List<TestParameter> value)
			throws ValidationException {
		// Null input and empty input both yield an empty immutable list, so callers never get null
		// back from this method.
		if (value == null || value.isEmpty()) {
			return ImmutableList.of();
		}
		// The delegate is fetched through its provider for each element; the Guava collector
		// throws NullPointerException if any mapped element is null.
		return value.stream().map(c -> delegate.get().transform(context, c)).collect(ImmutableList.toImmutableList());
	}

}
