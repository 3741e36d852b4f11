package com.selvovo.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.type.ValueType;

/**
 * Configuration for a scripted value transformation.
 */
public class ScriptedValueTransformationConfiguration {

	private final String scriptId;
	private final ValueType<?> sourceType;
	private final ValueType<?> targetType;

	/**
	 * Creates a new {@link ScriptedValueTransformationConfiguration}.
	 * 
	 * @param scriptModel
	 *            the {@link ScriptModel} controlling this transformation.
	 * @throws NullPointerException
	 *             if {@code scriptModel} or any {@link ScriptModel} field is {@code null}.
	 */
	public ScriptedValueTransformationConfiguration(final ScriptModel scriptModel) {
		checkNotNull(scriptModel, "Must provide a scriptModel");
		// The id has no message, unlike the input and output types; all three are required.
		scriptId = checkNotNull(scriptModel.getId());
		sourceType = checkNotNull(scriptModel.getInputType(), "scriptModel must have an input type");
		targetType = checkNotNull(scriptModel.getOutputType(), "scriptModel must have an output type");
	}

	public String getScriptId() {
		return scriptId;
	}

	public ValueType<?> getTargetType() {
		return targetType;
	}

	public ValueType<?> getSourceType() {
		return sourceType;
	}

}
