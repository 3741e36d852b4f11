package com.selvovo.connector.jama.model;

/**
 * Attachment referenced by an image in rich text: its id and file name as taken from the image
 * URL, and the URL itself.
 */
public class JamaEmbeddedAttachment {

	private final String id;

	private final String filename;

	private final String url;

	/**
	 * Immutable; id and file name are kept as the strings taken from the URL.
	 */
	public JamaEmbeddedAttachment(String id, String filename, String url) {
		this.id = id;
		this.filename = filename;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public String getFilename() {
		return filename;
	}

	public String getUrl() {
		return url;
	}
}
