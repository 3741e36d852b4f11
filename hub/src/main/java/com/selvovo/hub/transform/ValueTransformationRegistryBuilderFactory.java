package com.selvovo.hub.transform;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

/**
 * Factory of builders of {@link ValueTransformationRegistry} instances. This class holds no state outside of injected
 * values. Each call to {@link #createBuilder()} returns a new builder.
 */
@Component
public class ValueTransformationRegistryBuilderFactory {
	private final ApplicationContext context;
	private final Set<ValueTransformationBuilder<?, ?, ?>> valueTransformationBuilders;
	private final Set<ValueTransformation<?, ?>> valueTransformations;

	/**
	 * The sets hold every builder and transformation known to the application context.
	 */
	@Inject
	protected ValueTransformationRegistryBuilderFactory( ApplicationContext context, Set<ValueTransformationBuilder<?, ?, ?>> valueTransformationBuilders,
			Set<ValueTransformation<?, ?>> valueTransformations) {
		this.context = context;
		this.valueTransformationBuilders = valueTransformationBuilders;
		this.valueTransformations = valueTransformations;
	}

	public ValueTransformationRegistryBuilder createBuilder() {
		// Each call gets a new builder sharing the same injected sets. The sets themselves are not
		// copied here.
		return new ValueTransformationRegistryBuilder( context, valueTransformationBuilders, valueTransformations );
	}
}
