package com.selvovo.artifacts.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where content, such as that of an attachment, is read from.
 */
public abstract class ContentSource {

	/**
	 * Opens a new stream of the content; the caller closes it.
	 */
	public abstract InputStream openStream() throws IOException;
}
