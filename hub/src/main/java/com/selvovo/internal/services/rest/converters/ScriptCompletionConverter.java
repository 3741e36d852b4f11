/*
 * Builds a REST script completion: value and score go through the constructor, then caption and
 * meta are set afterwards.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.hub.scripting.js.completer.ScriptCompletion;
import com.selvovo.services.rest.model.RestScriptCompletion;

public class ScriptCompletionConverter {
    public RestScriptCompletion toRest(ScriptCompletion completion) {
        RestScriptCompletion restCompletion = new RestScriptCompletion(completion.getValue(), completion.getScore());

        restCompletion.setCaption(completion.getCaption());
        restCompletion.setMeta(completion.getMeta());

        return restCompletion;
    }
}
