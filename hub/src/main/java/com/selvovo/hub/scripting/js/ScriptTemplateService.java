/*
 * Looks up a template string for a given script type.
 */
package com.selvovo.hub.scripting.js;

import com.selvovo.hub.scripting.ScriptType;

public interface ScriptTemplateService {
	
	String retrieve(final ScriptType scriptType);
	
}
