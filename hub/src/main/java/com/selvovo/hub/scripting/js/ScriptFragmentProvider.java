package com.selvovo.hub.scripting.js;

/**
 * Provides fragments of javascript that implement some part of a script.
 */
@FunctionalInterface
public interface ScriptFragmentProvider {

	/**
	 * Provides the string representation of the Fragment script.
	 */
	String getScriptFragment();

}
