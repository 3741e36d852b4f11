package com.selvovo.connector.intland.codebeamer.state;

import com.selvovo.connector.intland.codebeamer.model.CodeBeamerObject;

/**
 * An association type kept in repository state: its URI and name.
 */
public class CodeBeamerAssociationType extends CodeBeamerObject {

	/**
	 * URI and name are held by CodeBeamerObject.
	 */
	public CodeBeamerAssociationType(String uri, String name) {
		super(uri, name);
	}
}
