package com.selvovo.artifacts.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where content, such as that of an attachment, is written to.
 */
public abstract class ContentSink {

	/**
	 * Opens a stream to write the content to; the caller closes it.
	 */
	public abstract OutputStream openStream() throws IOException;
}
