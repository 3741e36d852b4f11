package com.selvovo.connector.intland.codebeamer.model.v3;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A tracker as API v3 returns it, with a reference to the project it belongs to.
 */
public class CodeBeamerV3Tracker extends CodeBeamerV3Object {

	/**
	 * Null when the response carries no project reference.
	 */
	private @Nullable CodeBeamerV3Object project;

	public @Nullable CodeBeamerV3Object getProject() {
		return project;
	}
}
