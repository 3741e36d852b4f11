/*
 * Turns the map a script returned for its chosen transition into a TransitionBuilder. transform
 * takes the nested "attributes" map and hands it to the base MapToEntityTransformation. The
 * working copy starts from transition.copy() of the matched transition, and createEntity returns
 * that working copy unchanged. The base class reads the registry and options provider it uses
 * through the two hook methods, which return the values given to the constructor.
 */
package com.selvovo.internal.hub.scripting.js.transition;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.TransitionBuilder;
import com.selvovo.hub.transform.MapToEntityTransformation;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Copies attributes from a Map that represent a Transition into a TransitionBuilder.
 */
class MapToTransitionBuilderTransformation extends
		MapToEntityTransformation<TransitionBuilder, TransitionBuilder> {

	private final OptionsProvider optionsProvider;
	private final ValueTransformationRegistry registry;
	private final Transition transition;

	MapToTransitionBuilderTransformation(OptionsProvider optionsProvider, ValueTransformationRegistry registry,
			Transition transition) {
		super("copy", "Copy", ValueType.create(TransitionBuilder.class));
		this.optionsProvider = checkNotNull(optionsProvider);
		this.registry = checkNotNull(registry);
		this.transition = checkNotNull(transition);
	}

	@Override
	@Nullable
	// the attribute values are nested under the "attributes" key of the transition map
	public TransitionBuilder transform(ValueTransformationContext context, @Nullable Map value)
			throws ValidationException {
		Map attributes = null;
		if (value != null) {
			// If "attributes" is missing, null goes to the base transform; a value that is not a
			// Map throws ClassCastException.
			attributes = (Map) value.get("attributes");
		}

		return super.transform(context, attributes);
	}

	@Override
	protected TransitionBuilder createEntity(TransitionBuilder workingCopy) {
		// TransitionBuilder is both the working type and the result type, so no further conversion
		// step is needed.
		return workingCopy;
	}

	@Override
	protected TransitionBuilder createWorkingCopy(ValueTransformationContext context) {
		// Starts each transformation from transition.copy() of the matched transition given at
		// construction.
		return transition.copy();
	}

	protected ValueTransformationRegistry valueTransformationRegistry() {
		return registry;
	}

	protected OptionsProvider optionsProvider(ValueTransformationContext context) {
		// The context is ignored, and the same provider is returned for every call.
		return optionsProvider;
	}

}
