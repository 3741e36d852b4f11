/*
 * Collects entity UIDs as strings, which are written as repeated guid elements in insertion order;
 * duplicates are kept.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "projectEntityUids", namespace = ProjectServerNamespaces.PROJECT)
class ProjectEntityUids {
	@XmlElement(name = "guid", namespace = ProjectServerNamespaces.PROJECT)
	private final List<String> uids = new ArrayList<String>();

	/**
	 * toString gives the hyphenated UUID text form.
	 */
	void addUid(UUID uid) {
		uids.add(uid.toString());
	}

}
