/*
 * Wraps the itemRevision object of one downstream reference; getItem returns it, possibly null.
 */
package com.selvovo.connector.intland.codebeamer.model.v3;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3Reference {
	// json format: { "downstreamReferences": [{ "itemRevision": {*item}}, {...}, ...] }
	private @Nullable CodeBeamerV3Object itemRevision;

	public @Nullable CodeBeamerV3Object getItem() {
		return itemRevision;
	}
}
