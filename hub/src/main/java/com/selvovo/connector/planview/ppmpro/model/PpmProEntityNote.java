/*
 * JAXB model of one note attached to an entity, read from the objects xsd namespace. It can also
 * be built locally from content, parent and title for sending. Notes can nest: a note may hold
 * child notes under repeated note elements, and getNotes normalises that list. Create and modify
 * dates stay as strings, exactly as received.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class PpmProEntityNote {

	@XmlElement(namespace = "http://objects.services/xsd")
	private String author;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String content;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String createDate;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String modifyDate;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String noteId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String parentId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String parentTypeId;

	@XmlElement(namespace = "http://objects.services/xsd")
	private String title;

	/**
	 * Because the element is nillable, the service can send an xsi:nil note. JAXB then stores a
	 * null entry in the list, and getNotes reads that as no notes.
	 */
	@XmlElement(name = "note", namespace = "http://objects.services/xsd", nillable = true)
	private List<PpmProEntityNote> notes;

	/**
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @return the createDate
	 */
	public String getCreateDate() {
		return createDate;
	}

	/**
	 * @return the modifyDate
	 */
	public String getModifyDate() {
		return modifyDate;
	}

	/**
	 * @return the noteId
	 */
	public String getNoteId() {
		return noteId;
	}

	/**
	 * @return the parentId
	 */
	public String getParentId() {
		return parentId;
	}

	/**
	 * @return the parentTypeId
	 */
	public String getParentTypeId() {
		return parentTypeId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the notes
	 */
	public List<PpmProEntityNote> getNotes() {
		// Returns an empty list when the list is null, empty, or starts with a null (nil) entry,
		// and otherwise an immutable copy. Only the first entry is checked. For example, for
		// [note, null] copyOf is reached, and it throws NullPointerException on the null entry.
		return (notes == null || notes.isEmpty() || notes.get(0) == null) ? ImmutableList.<PpmProEntityNote> of()
				: ImmutableList.copyOf(notes);
	}

	/**
	 * No-argument constructor used by JAXB when unmarshalling.
	 */
	public PpmProEntityNote() {
	}

	/**
	 * Builds an outgoing note. Author, dates, noteId and child notes are not set here and stay
	 * null, and the class has no setters for them.
	 */
	public PpmProEntityNote(String content, String parentId, String parentTypeId, String title) {
		this.content = content;
		this.parentId = parentId;
		this.parentTypeId = parentTypeId;
		this.title = title;

	}
}
