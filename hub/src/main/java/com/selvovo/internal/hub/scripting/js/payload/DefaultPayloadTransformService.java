/*
 * Runs a payload-transformation script on an incoming payload, together with its request
 * parameters and headers, and returns the list of maps the script yields. Each call checks the
 * script type, builds a script from the factory, resolves it against a new ScriptBindingContext,
 * and then evaluates it.
 */
package com.selvovo.internal.hub.scripting.js.payload;

import com.google.common.base.Preconditions;
import com.google.common.collect.ListMultimap;
import com.selvovo.hub.scripting.PayloadTransformService;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptBindingContext;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
class DefaultPayloadTransformService implements PayloadTransformService {

    private final PayloadTransformScriptFactory scriptFactory;

    @Inject
    DefaultPayloadTransformService(PayloadTransformScriptFactory scriptFactory) {
        this.scriptFactory = Preconditions.checkNotNull(scriptFactory);
    }

    public List<Map<String, Object>> transform(@NonNull ScriptModel scriptModel,
            @NonNull Map<String, Object> payload, @NonNull ListMultimap<String, String> parameters,
            @NonNull ListMultimap<String, String> headers) {
        // Any other script type is rejected with IllegalArgumentException before a script is
        // built.
        Preconditions.checkArgument(scriptModel.getType() == ScriptType.PAYLOAD_TRANSFORMATION,
                "The provided script must be of type %s",
                ScriptType.PAYLOAD_TRANSFORMATION);
        // A script is built from the model on each call.
        PayloadTransformScript script = scriptFactory.create(scriptModel);
        script.resolve(new ScriptBindingContext());
        return script.evaluate(payload, parameters, headers);
    }
}
