/*
 * Converts script models between REST and service forms, copying id, name, description and content
 * and mapping script types by constant name.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;
import com.selvovo.services.rest.model.RestScriptModel;
import com.selvovo.services.rest.model.RestScriptType;

import java.util.Arrays;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ScriptModelConverter {

    /**
     * Both directions use the type mappers below, so a null type stays null either way.
     */
    public ScriptModel toScriptModel(RestScriptModel restModel) {
        return ScriptModel.builder().id(restModel.getId()).content(restModel.getContent())
                .description(restModel.getDescription())
                .name(restModel.getName())
                .type(toScriptType(restModel.getType())).create();
    }

    public RestScriptModel toRestScriptModel(ScriptModel model) {
        RestScriptModel restModel = new RestScriptModel();
        restModel.setContent(model.getContent());
        restModel.setDescription(model.getDescription());
        restModel.setId(model.getId());
        restModel.setName(model.getName());
        restModel.setType(toRestScriptType(model.getType()));
        return restModel;
    }

    @Nullable
    RestScriptType toRestScriptType(@Nullable ScriptType type) {
        if (type == null) {
            return null;
        }

        // Types are matched by name. A ScriptType constant with no same-named RestScriptType makes
        // get() throw NoSuchElementException.
        return Arrays.stream(RestScriptType.values()).filter(v -> v.name().equals(type.name())).findFirst().get();
    }

    @Nullable
    public ScriptType toScriptType(@Nullable RestScriptType restType) {
        if (restType == null) {
            return null;
        }
        // The same name-based rule in reverse: a REST type whose name matches no ScriptType
        // constant throws NoSuchElementException.
        return Arrays.stream(ScriptType.values()).filter(v -> v.name().equals(restType.name())).findFirst().get();

    }
}
