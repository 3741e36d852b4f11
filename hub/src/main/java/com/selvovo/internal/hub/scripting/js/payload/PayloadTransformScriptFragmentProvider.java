/*
 * Supplies the script fragment in the classpath resource payload-transform-internals.js, resolved
 * relative to this class's package.
 */
package com.selvovo.internal.hub.scripting.js.payload;

import com.selvovo.hub.scripting.js.AbstractScriptFragmentProvider;

import org.springframework.stereotype.Component;

@Component
public class PayloadTransformScriptFragmentProvider extends AbstractScriptFragmentProvider {

    public PayloadTransformScriptFragmentProvider() {
        super(PayloadTransformScriptFragmentProvider.class.getResource("payload-transform-internals.js"));
    }

}
