package com.selvovo.hub.scripting.spi;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.scripting.ScriptModel;

/**
 * Fills in schema type information on a script model before it is stored.
 */
public interface ScriptModelTypePopulator {
	/**
	 * Return the given ScriptModel with the schema type fields set.
	 * 
	 * @param scriptModel
	 *            script model for which to set type information
	 * @return A ScriptModel with appropriate type fields set.
	 * @throws ValidationException
	 */
	ScriptModel setInputOutputTypes(ScriptModel scriptModel) throws ValidationException;
}
