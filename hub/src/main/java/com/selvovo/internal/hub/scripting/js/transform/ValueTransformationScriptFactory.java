/*
 * Builds value-transformation scripts, registered under ScriptType.VALUE_TRANSFORMATION. newScript
 * creates the concrete script from the injected executor factory, type service and supported
 * types, and create narrows the base result to ValueTransformationScript.
 */
package com.selvovo.internal.hub.scripting.js.transform;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;
import com.selvovo.hub.scripting.js.ScriptFactory;
import com.selvovo.hub.type.ValueTypeService;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ValueTransformationScriptFactory extends ScriptFactory {
	private final ScriptExecutorFactory executorFactory;
	private final ValueTypeService typeService;
	private final ValueTransformationScriptSupportedTypes supportedTypes;

	@Inject
	ValueTransformationScriptFactory(ScriptExecutorFactory executorFactory, ValueTypeService typeService,
			ValueTransformationScriptSupportedTypes supportedTypes) {
		super(ScriptType.VALUE_TRANSFORMATION);
		this.executorFactory = Preconditions.checkNotNull(executorFactory);
		this.typeService = Preconditions.checkNotNull(typeService);
		this.supportedTypes = Preconditions.checkNotNull(supportedTypes);
	}

	@Override
	public ValueTransformationScript create(ScriptModel model) {
		// The cast succeeds only when the base create returns a ValueTransformationScript.
		return (ValueTransformationScript) super.create(model);
	}

	@Override
	protected ValueTransformationScript newScript(ScriptModel model) {
		return new ValueTransformationScript(executorFactory, typeService, supportedTypes, model);
	}
}
