/*
 * Association between two objects: the constructor wraps the from and to ids with their types, and
 * the association type id, into CodeBeamerV3Object values.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3Association {
	private @Nullable String id;

	private final @Nullable CodeBeamerV3Object from;

	private final @Nullable CodeBeamerV3Object to;

	private final @Nullable CodeBeamerV3Object type;

	public CodeBeamerV3Association(String fromId, String fromType, String toId, String toType, String typeId) {
		from = new CodeBeamerV3Object(fromId, fromType);
		to = new CodeBeamerV3Object(toId, toType);
		type = new CodeBeamerV3Object(typeId, "");
	}

	/**
	 * The constructor does not assign id, so this throws NullPointerException while id is still
	 * null.
	 */
	public String getId() {
		return Preconditions.checkNotNull(id);
	}

	public @Nullable CodeBeamerV3Object getFrom() {
		return from;
	}

	public @Nullable CodeBeamerV3Object getTo() {
		return to;
	}

	public @Nullable CodeBeamerV3Object getType() {
		return type;
	}

}
