/*
 * Holds one note with author, creation date text and content; the author has no getter, so it is
 * set only by the constructor or by JAXB.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;

public class HpPpmRequestDefaultNamespaceNote {
	@XmlElement(name = "author")
	private String author;

	@XmlElement(name = "creationDate")
	private String creationDate;

	@XmlElement(name = "content")
	private String content;

	public HpPpmRequestDefaultNamespaceNote() {
	}

	public HpPpmRequestDefaultNamespaceNote(String author, String creationDate, String content) {
		this.author = author;
		this.creationDate = creationDate;
		this.content = content;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public String getContent() {
		return content;
	}
}
