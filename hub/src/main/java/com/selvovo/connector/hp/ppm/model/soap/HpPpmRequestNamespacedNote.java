/*
 * Note bean for request notes, whose author, creation date and content are written as strings in
 * the common namespace.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import javax.xml.bind.annotation.XmlElement;

public class HpPpmRequestNamespacedNote {

	@XmlElement(name = "author", namespace = "http://mercury.com/ppm/common/1.0")
	private String author;

	@XmlElement(name = "creationDate", namespace = "http://mercury.com/ppm/common/1.0")
	private String creationDate;

	@XmlElement(name = "content", namespace = "http://mercury.com/ppm/common/1.0")
	private String content;

	public HpPpmRequestNamespacedNote() {
	}

	/**
	 * The date is passed through as the given string; no formatting happens here.
	 */
	public HpPpmRequestNamespacedNote(String author, String creationDate, String content) {
		this.author = author;
		this.creationDate = creationDate;
		this.content = content;
	}

}
