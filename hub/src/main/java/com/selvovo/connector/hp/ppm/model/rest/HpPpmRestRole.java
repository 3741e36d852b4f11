/*
 * Holds a role's id and name as XML elements, so a task payload can carry a role nested inside it.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;

public class HpPpmRestRole {

	@XmlElement(name = "id")
	private String id;

	@XmlElement(name = "name")
	private String name;

	public HpPpmRestRole() {
	}

	public HpPpmRestRole(String id, String name) {
		this.id = id;
		this.name = name;
	}
}
