/*
 * Produces PayloadTransformScript instances for payload-transformation models. The base
 * ScriptFactory is set up for that script type, newScript supplies the concrete object, and create
 * returns it narrowed to PayloadTransformScript.
 */
package com.selvovo.internal.hub.scripting.js.payload;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.hub.scripting.js.ScriptExecutorFactory;
import com.selvovo.hub.scripting.js.ScriptFactory;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class PayloadTransformScriptFactory extends ScriptFactory {

    private final ScriptExecutorFactory scriptExecutorFactory;

    @Inject
    PayloadTransformScriptFactory(ScriptExecutorFactory scriptExecutorFactory) {
        super(ScriptType.PAYLOAD_TRANSFORMATION);
        this.scriptExecutorFactory = Preconditions.checkNotNull(scriptExecutorFactory);
    }

    @Override
    public PayloadTransformScript create(ScriptModel model) {
        // The cast relies on the base create returning what newScript builds, which here is always
        // a PayloadTransformScript.
        return (PayloadTransformScript) super.create(model);
    }

    @Override
    protected PayloadTransformScript newScript(ScriptModel model) {
        return new PayloadTransformScript(scriptExecutorFactory, model);
    }

}
