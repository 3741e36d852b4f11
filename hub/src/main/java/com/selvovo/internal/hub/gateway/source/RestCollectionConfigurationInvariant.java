/*
 * Rejects a REST collection whose payload transformation script, when one is set, is of another
 * script type; a collection without a script passes.
 */
package com.selvovo.internal.hub.gateway.source;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.constraints.ConfigurationInvariant;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.ScriptType;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class RestCollectionConfigurationInvariant extends ConfigurationInvariant<RestCollection> {

    /**
     * Resolved with get() only when a script id is present.
     */
    private final Provider<ScriptModelService> scriptService;

    @Inject
    RestCollectionConfigurationInvariant(Provider<ScriptModelService> scriptService) {
        this.scriptService = Preconditions.checkNotNull(scriptService);
    }

    @Override
    public ValidationStatus validate(RestCollection element) {
        ValidationStatus status = new ValidationStatus();
        String stateTransitionScriptId = element.getPayloadTransformationScriptId();
        if (stateTransitionScriptId != null) {
            // Retrieval is not guarded, so any failure to find the script leaves validate as an
            // exception rather than as a status error.
            ScriptModel scriptModel = scriptService.get().retrieve(stateTransitionScriptId);
            // Enum constants compare by identity, so any type other than PAYLOAD_TRANSFORMATION
            // yields exactly one error.
            if (scriptModel.getType() != ScriptType.PAYLOAD_TRANSFORMATION) {
                status.addError("Only scripts of type \"payload transformation\" may be provided for gateway collections.",
                        new Field[0]);
            }
        }

        return status;
    }

}
