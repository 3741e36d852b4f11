/*
 * Holds the wikitext library's image attributes plus one optional caption string, which stays null
 * until setCaption is called.
 */
package com.selvovo.connector.intland.codebeamer.markup;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.ImageAttributes;

/**
 * JSPWiki extension for image attributes.
 */
class CodeBeamerJspWikiImageAttributes extends ImageAttributes {

	@Nullable
	private String caption;

	@Nullable
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

}
