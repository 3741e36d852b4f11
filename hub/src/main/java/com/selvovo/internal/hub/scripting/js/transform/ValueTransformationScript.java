/*
 * Wraps a value-transformation script. After resolve(), it reads the inputTypes and outputTypes
 * globals the script must define and turns them into supported ValueTypes. evaluate() calls the
 * script's transform function with JSON-encoded arguments and decodes its JSON result. Any problem
 * with a declaration becomes an InvalidScriptException that names the binding and, for bad type
 * names, lists the accepted ones.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.exceptions.InvalidScriptException;
import com.selvovo.hub.scripting.js.Script;
import com.selvovo.hub.scripting.js.ScriptBindingContext;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;
import com.selvovo.hub.type.ValueType;
import com.selvovo.hub.type.ValueTypeService;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.JSObject;

import org.eclipse.jdt.annotation.Nullable;

public class ValueTransformationScript extends Script {

	static final String TRANSFORM_FUNCTION_NAME = "transform";
	private final ValueTypeService typeService;
	/**
	 * Empty until resolve() fills them; the getters call Optional.get() and so throw
	 * NoSuchElementException before resolve() has run.
	 */
	private Optional<List<ValueType<?>>> declaredInputTypes = Optional.empty();
	private Optional<List<ValueType<?>>> declaredOutputTypes = Optional.empty();
	private final ValueTransformationScriptSupportedTypes supportedTypes;

	@Inject
	ValueTransformationScript(ScriptExecutorFactory scriptExecutorFactory, ValueTypeService typeService,
			ValueTransformationScriptSupportedTypes supportedTypes, ScriptModel model) {
		super(scriptExecutorFactory, model, TRANSFORM_FUNCTION_NAME);
		this.supportedTypes = checkNotNull(supportedTypes);
		this.typeService = checkNotNull(typeService);
	}

	public List<ValueType<?>> getDeclaredInputTypes() {
		return declaredInputTypes.get();
	}

	public List<ValueType<?>> getDeclaredOutputTypes() {
		return declaredOutputTypes.get();
	}

	@Override
	public void resolve(ScriptBindingContext context) throws InvalidScriptException {
		super.resolve(context);
		// Input types are read first, so a script with faults in both declarations reports the
		// inputTypes problem.
		declaredInputTypes = Optional.of(getDeclaredTypeBindings("inputTypes"));
		declaredOutputTypes = Optional.of(getDeclaredTypeBindings("outputTypes"));
	}

	@Override
	public ScriptEngine getScriptEngine() {
		return super.getScriptEngine();
	}

	List<ValueType<?>> getDeclaredTypeBindings(String bindingName) {
		ScriptEngine engine = checkNotNull(getScriptEngine());
		// Only the engine-scope global with this name is consulted.
		Object types = engine.getBindings(ScriptContext.ENGINE_SCOPE).get(bindingName);
		if (types == null) {
			throw new InvalidScriptException(getModel(), MessageFormat.format("Extension must declare {0}", bindingName));
		}

		ImmutableList.Builder<ValueType<?>> valueTypes = ImmutableList.builder();
		// A single string declares one type, so inputTypes = "x" gives a one-element list. A
		// JavaScript array gives one type per element, converted with toString(), in array order.
		if (types instanceof String) {
			valueTypes.add(getValueTypeChecked((String) types, bindingName));
		} else if (types instanceof JSObject && ((JSObject) types).isArray()) {
			for (Object typeName : ((JSObject) types).values()) {
				valueTypes.add(getValueTypeChecked(typeName.toString(), bindingName));
			}
		} else {
			throw new InvalidScriptException(getModel(), MessageFormat.format(
					"Extension must declare a string or array value for {0}", bindingName));
		}

		List<ValueType<?>> declaredTypes = valueTypes.build();
		// Only an empty array reaches this point, since a string always adds exactly one type.
		if (declaredTypes.isEmpty()) {
			throw new InvalidScriptException(getModel(), MessageFormat.format(
					"Extension must declare at least one value for {0}", bindingName));
		}
		return declaredTypes;
	}

	private ValueType<?> getValueTypeChecked(String typeName, String bindingName) {
		try {
			// An unknown name surfaces as IllegalArgumentException, and a known but unsupported
			// name fails the isSupported check; both become the same InvalidScriptException
			// message listing the accepted names.
			ValueType<?> valueType = typeService.getValueType(typeName);
			if (!supportedTypes.isSupported(valueType)) {
				throw new InvalidScriptException(getModel(), createInvalidTypeNameMessage(typeName, bindingName));
			}

			return valueType;
		} catch (IllegalArgumentException e) {
			throw new InvalidScriptException(getModel(), createInvalidTypeNameMessage(typeName, bindingName), e);
		}
	}

	private String createInvalidTypeNameMessage(String typeName, String bindingName) {
		return MessageFormat.format("Invalid type name \"{0}\".  Extension must provide a valid type name for {1}.  "
				+ "Valid type names are: {2}", typeName, bindingName, validTypeNames());
	}

	private String validTypeNames() {
		// Lists every name known to the type service that the supported-types filter accepts,
		// joined with ", ".
		return typeService.listTypeNames().stream().filter(typeName -> {
			return supportedTypes.isSupported(typeService.getValueType(typeName));
		}).collect(Collectors.joining(", "));
	}

	Optional<Object> evaluate(Map<String, Object> context, @Nullable Object values) {
		checkState(getScriptEngine() != null);
		checkNotNull(context);
		checkState(getModel().getType() == ScriptType.VALUE_TRANSFORMATION);

		// serializeNulls keeps null entries, so a context key mapped to null reaches the script as
		// null instead of being dropped.
		Gson gson = new GsonBuilder().serializeNulls().create();
		String jsonResult = invokeSafely(String.class, toInternalFunction(TRANSFORM_FUNCTION_NAME),
				gson.toJson(context), gson.toJson(values));
		// Gson decodes into plain maps, lists, strings, booleans and doubles, so a result of
		// {"n":1} becomes a map with n = 1.0; a null or "null" result gives an empty Optional.
		return Optional.ofNullable(gson.fromJson(jsonResult, Object.class));
	}

}
