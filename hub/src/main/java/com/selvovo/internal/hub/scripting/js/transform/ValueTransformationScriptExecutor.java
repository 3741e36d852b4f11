/*
 * Runs a stored value-transformation script on one value: it loads and resolves the script,
 * converts the input into script form, evaluates it, and converts the result back to the declared
 * output type. Several declared input or output types are treated as one tuple type, and each
 * component is converted on its own. Before conversion, the value is replaced by the source
 * artifact's attribute with pending changes applied, when such an artifact is available. Tuple
 * outputs are converted in field-dependency order against a working copy of the target entity, so
 * later components see earlier results, and are then returned in the script's declared order.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.exceptions.ScriptOutputException;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationConfiguration;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.scripting.js.ScriptContextFactory;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueTransformationScriptExecutor {

	private final ValueTransformationScriptFactory scriptFactory;
	/**
	 * Both providers are called with get() at each use rather than once at construction.
	 */
	private final Provider<ScriptContextFactory> contextFactory;
	private final RelationshipConverter relationshipConverter;
	private final ValueTransformationScriptInputTransformer valueTransformationScriptInputTransformer;
	private final ValueTransformationScriptOutputTransformer valueTransformationScriptOutputTransformer;
	private final FieldDependencyContextOrderingService fieldDependencyOrderingService;
	private final Provider<ScriptModelService> scriptModelService;

	@Inject
	ValueTransformationScriptExecutor(ValueTransformationScriptFactory scriptFactory,
			Provider<ScriptModelService> scriptModelService, Provider<ScriptContextFactory> contextFactory,
			RelationshipConverter relationshipConverter,
			ValueTransformationScriptInputTransformer valueTransformationScriptInputTransformer,
			ValueTransformationScriptOutputTransformer valueTransformationScriptOutputTransformer,
			FieldDependencyContextOrderingService fieldDependencyOrderingService) {
		this.scriptFactory = Preconditions.checkNotNull(scriptFactory);
		this.scriptModelService = Preconditions.checkNotNull(scriptModelService);
		this.contextFactory = Preconditions.checkNotNull(contextFactory);
		this.relationshipConverter = Preconditions.checkNotNull(relationshipConverter);
		this.valueTransformationScriptInputTransformer = Preconditions.checkNotNull(valueTransformationScriptInputTransformer);
		this.valueTransformationScriptOutputTransformer = Preconditions.checkNotNull(valueTransformationScriptOutputTransformer);
		this.fieldDependencyOrderingService = Preconditions.checkNotNull(fieldDependencyOrderingService);

	}

	@SuppressWarnings("unchecked")
	@Nullable
	public <S, T> T execute(ScriptedValueTransformationConfiguration configuration, ValueTransformationContext context,
			@Nullable S value) {
		// The script is retrieved and resolved again on every call; nothing is cached in this
		// class.
		ValueTransformationScript script = resolveScript(configuration, context);
		// A script declaring inputs A and B gets the tuple type (A, B), so its input must be a
		// two-element list.
		ValueType<?> inputType = getSingleValueType(script.getDeclaredInputTypes());
		ValueType<?> outputType = getSingleValueType(script.getDeclaredOutputTypes());
		// This has to run before input conversion, because tuple conversion casts the value to a
		// List and converts it element by element.
		Object valueToTransform = computeValueIncludingUnnapliedDeltas(context, value);
		Object input = transformScriptInput(context, inputType, valueToTransform);
		// A new script context is built for each evaluation from the current context and the
		// relationship converter.
		Optional<Object> scriptOutput = script
				.evaluate(contextFactory.get().create(context, relationshipConverter), input);
		// The cast is unchecked, so the caller's choice of T must match what the output conversion
		// actually returns.
		return (T) transformScriptOutput(script.getModel(), context, outputType, scriptOutput);
	}

	private Object computeValueIncludingUnnapliedDeltas(ValueTransformationContext context,
			@Nullable Object currentValue) {
		Optional<EntityContext> source = context.getSource();
		// Without a source context the caller's value is used unchanged.
		return source.isPresent() ? getValueFromSource(source.get(), currentValue) : currentValue;
	}

	private Object getValueFromSource(EntityContext context, @Nullable Object currentValue) {
		Object valueWithAppliedDeltas;
		// Multi-field case: for source fields [a, b] the value becomes [attr(a), attr(b)] read
		// from the changed artifact. If no changed artifact exists, the original list is kept.
		if (currentValue instanceof List && context.getFields().size() > 1) {
			valueWithAppliedDeltas = context.getLogicalArtifactWithAppliedChanges()
					.map(a -> getAttributesForFields(context.getFields(), a))
					.map(Object.class::cast)
					.orElse(currentValue);
		} else {
			// Single-field case: the changed artifact is only looked up when a field exists. If
			// either the field or the artifact is missing, the current value is kept.
			Optional<Field<?>> field = context.getField();
			Optional<LogicalArtifact> artifact = field.isPresent() ? context.getLogicalArtifactWithAppliedChanges()
					: Optional.empty();
			valueWithAppliedDeltas = artifact.isPresent() ? artifact.get().getAttribute(field.get()) : currentValue;
		}
		return valueWithAppliedDeltas;
	}

	private List<Object> getAttributesForFields(List<Field<?>> fields,
			LogicalArtifact logicalArtifactWithAppliedChanges) {
		// The result keeps the order of the fields, so it lines up with the tuple's component
		// types.
		return fields.stream()
				.map(logicalArtifactWithAppliedChanges::getAttribute)
				.collect(Collectors.toList());
	}

	private ValueTransformationScript resolveScript(ScriptedValueTransformationConfiguration configuration,
			ValueTransformationContext context) {
		ScriptModel scriptModel = scriptModelService.get().retrieve(configuration.getScriptId());
		ValueTransformationScript script = scriptFactory.create(scriptModel);
		// Binds the script to this transformation context and the relationship converter; the
		// third binding slot is left empty.
		script.resolve(new ScriptBindingContext(Optional.of(context), Optional.of(relationshipConverter),
				Optional.empty()));
		return script;
	}

	@Nullable
	private Object transformScriptInput(ValueTransformationContext context, ValueType<?> inputType,
			@Nullable Object value) {
		// Tuple types are split into components and each part comes back through this method, so
		// nested tuples are handled recursively.
		if (inputType.getCardinality() == ValueType.Cardinality.TUPLE) {
			return transformTupleInput(context, inputType, value);
		}
		return valueTransformationScriptInputTransformer.transformScriptInput(context, inputType, value,
				relationshipConverter);
	}

	private Object transformTupleInput(ValueTransformationContext context, ValueType<?> inputType,
			@Nullable Object value) {
		// The value must be a List. Streams.zip stops at the shorter stream, so three values
		// against two component types yield two converted values.
		Stream<?> inputValues = List.class.cast(value).stream();
		Stream<ValueType<?>> componentTypes = inputType.getComponentTypes().stream();
		return Streams.zip(inputValues, componentTypes, (input, type) -> transformScriptInput(context, type, input))
				.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::<Object> unmodifiableList));
	}

	@Nullable
	private Object transformScriptOutput(ScriptModel model, ValueTransformationContext context,
			ValueType<?> outputType, Optional<Object> scriptOutput) {
		try {
			// An absent result or an empty list skips the converters entirely and yields the
			// output type's empty value.
			if (!scriptOutput.isPresent() || isEmptyList(scriptOutput.get())) {
				return getEmptyOutputTypeValue(outputType);
			}
			if (outputType.getCardinality() == ValueType.Cardinality.TUPLE) {
				return transformScriptTupleOutput(model, context, outputType, scriptOutput);
			}
			return valueTransformationScriptOutputTransformer.transformScriptOutput(model, context, outputType,
					scriptOutput, relationshipConverter);
		} catch (Exception e) {
			if (e instanceof InvalidScriptException) {
				throw (InvalidScriptException) e;
			}
			throw new ScriptOutputException(model, e.getMessage(), e);
		}
	}

	private Object transformScriptTupleOutput(ScriptModel model, ValueTransformationContext context,
			ValueType<?> outputType, Optional<Object> scriptOutput) {
		// A tuple result must be a List with exactly one element per component type; for a
		// two-component type, any other size is rejected.
		if (!(scriptOutput.get() instanceof List)) {
			throw new InvalidScriptException(model,
					"Extensions declaring multi-value output types must return a list of values.");
		}
		List<?> listResult = List.class.cast(scriptOutput.get());
		if (listResult.size() != outputType.getComponentTypes().size()) {
			throw new InvalidScriptException(
					model, MessageFormat.format("Extension must return {0} values.", outputType.getComponentTypes()
							.size()));
		}
		// This is important to make sure context objects are transformed in
		// dependency order
		return transformScriptOutputsInDependencyOrder(model, context, outputType, listResult);
	}

	/**
	 * Transform the scriptOutput values in dependency order, but return in
	 * tuple-index order
	 */
	private Object transformScriptOutputsInDependencyOrder(ScriptModel model, ValueTransformationContext context,
			final ValueType<?> transformOutputType, final List<?> scriptOutput) {

		// These child contexts are in tuple-index order, so context i belongs to script output
		// element i.
		List<ValueTransformationContext> scriptOrderedContexts = context.getChildTupleContexts();
		List<ValueTransformationContext> dependencyOrderedContexts = fieldDependencyOrderingService
				.orderByFieldDependency(scriptOrderedContexts);

		// Apply to working copies so changes can be seen by the scripts
		// And prepare to persist
		MutableEntity workingCopy = createMutableCopyOfTargetEntity(context);

		// Results are stored by tuple index, not in processing order.
		Object[] transformedScriptOutputs = new Object[scriptOrderedContexts.size()];
		dependencyOrderedContexts
				.forEach(dependencyOrderedContext -> {
					// indexOf relies on equality of contexts. The check fails if the ordering
					// service returns a context that is not in the original list.
					int outputValueIndex = scriptOrderedContexts.indexOf(dependencyOrderedContext);
					Preconditions.checkState(outputValueIndex > -1);

					// Pointing each context at the shared working copy lets later components see
					// values already written by earlier ones.
					ValueTransformationContext dependencyOrderedContextWithWorkingCopy = dependencyOrderedContext
							.withTargetEntity(workingCopy);
					Object transformedScriptOutput = transformScriptOutputValueForTupleIndex(model,
							dependencyOrderedContextWithWorkingCopy, scriptOutput, transformOutputType,
							outputValueIndex);
					// Requires the target context to have a field; otherwise get() throws.
					setAttribute(workingCopy, dependencyOrderedContextWithWorkingCopy.getTarget()
							.flatMap(EntityContext::getField)
							.get(), transformedScriptOutput);
					transformedScriptOutputs[outputValueIndex] = transformedScriptOutput;
				});
		// For contexts [x, y] with dependency order [y, x], y is converted first into slot 1 and x
		// into slot 0, and the result is [x', y']. Arrays.asList returns a fixed-size list.
		return Arrays.asList(transformedScriptOutputs);
	}

	@Nullable
	private Object transformScriptOutputValueForTupleIndex(ScriptModel model, ValueTransformationContext context,
			final List<?> scriptOutput, final ValueType<?> transformOutputType, int index) {
		try {
			// A null element becomes Optional.empty, so that component receives its type's empty
			// value.
			return transformScriptOutput(model, context, transformOutputType.getComponentTypes()
					.get(index), Optional.ofNullable(scriptOutput.get(index)));
		} catch (InvalidScriptException e) {
			// Adds the tuple index and the tuple type name to the script error, then rethrows with
			// the original exception as the cause.
			throw new InvalidScriptException(model, MessageFormat.format(
					"{0} Error occurred while receiving value {1} in {2}.", e.getScriptError(), index,
					transformOutputType.getName()), e);
		}
	}

	private <T> void setAttribute(MutableEntity workingCopy, Field<T> field, @Nullable Object value) {
		// Unchecked cast; the value must already match the field's type.
		workingCopy.setAttribute(field, (T) value);
	}

	private MutableEntity createMutableCopyOfTargetEntity(ValueTransformationContext context) {
		// The target's artifact is preferred, with its logical artifact as the fallback. If
		// neither is present, the final get() throws.
		if (context.getTarget().flatMap(EntityContext::getArtifact).isPresent()) {
			return context.getTarget().flatMap(EntityContext::getArtifact).map(artifact -> artifact.createWorkingCopy())
					.get();
		}
		return context.getTarget().flatMap(EntityContext::getLogicalArtifact)
				.map(artifact -> artifact.createWorkingCopy()).get();
	}

	@Nullable
	private Object getEmptyOutputTypeValue(ValueType<?> outputType) {
		// A LIST type gives an empty immutable list. A TUPLE type gives each component's empty
		// value, so (list type, single type) gives [[], null]. Any other type gives null.
		if (outputType.getCardinality() == ValueType.Cardinality.LIST) {
			return ImmutableList.of();
		}
		if (outputType.getCardinality() == ValueType.Cardinality.TUPLE) {
			return outputType.getComponentTypes().stream().map(type -> getEmptyOutputTypeValue(type))
					.collect(Collectors.toList());
		}
		return null;
	}

	private boolean isList(Object resultValue) {
		return resultValue instanceof List;
	}

	private boolean isEmptyList(Object resultValue) {
		return isList(resultValue) && List.class.cast(resultValue).isEmpty();
	}

	/**
	 * A single type is used as is. The list must hold at least one type, because get(0) is called
	 * on it.
	 */
	private ValueType<?> getSingleValueType(List<ValueType<?>> types) {
		if (types.size() > 1) {
			return ValueType.createTupleType(types);
		}
		return types.get(0);
	}
}
