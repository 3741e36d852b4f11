package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.types.WebLink;

import java.util.List;

/**
 * Builds fields of the web links of an artifact.
 */
public class WebLinksFieldBuilder extends FieldBuilder<List<WebLink>, WebLinksFieldBuilder> {

	static final FieldConstraint<Boolean> UNIQUE_URIS = FieldConstraint.create("webLinks.uniqueUris");

	@SuppressWarnings({ "unchecked", "rawtypes" })
	WebLinksFieldBuilder() {
		// A generic type has no class literal, hence the raw cast; WebLink is passed separately.
		super((Class) List.class, WebLink.class, false);
	}

	/**
	 * No two web links have the same address.
	 */
	public WebLinksFieldBuilder uniqueUris() {
		// Only the addresses must differ; the other parts of two web links may match.
		return constraint(UNIQUE_URIS, Boolean.TRUE);
	}
}
