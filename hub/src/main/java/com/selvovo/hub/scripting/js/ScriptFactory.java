/*
 * Base for factories tied to one ScriptType: create checks that a model has that type, then hands
 * it to the subclass's newScript.
 */
package com.selvovo.hub.scripting.js;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptType;

public abstract class ScriptFactory {
	
	private final ScriptType scriptType;
	
	protected ScriptFactory(final ScriptType scriptType) {
		this.scriptType = checkNotNull(scriptType, "Must provide scriptType");
	}
	
	public ScriptType getScriptType() {
		return scriptType;
	}
	
	public Script create(final ScriptModel model) {
		checkNotNull(model, "Must provide model");
		// A null model type throws NullPointerException, and a different type throws
		// IllegalArgumentException naming the expected one, so newScript only sees matching
		// models.
		checkArgument(checkNotNull(model.getType()).equals(scriptType), "scriptType must be %s", scriptType);
		return newScript(model);
	}
	
	protected abstract Script newScript(final ScriptModel model);

}
