/*
 * Maps the projects root element in the pm namespace to a list of project entries, one for each
 * repeated project element.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "projects", namespace = "http://www.hp.com/ppm/pm")
@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmRestProjects {

	@XmlElement(name = "project")
	private List<HpPpmRestProject> projects;

	public List<HpPpmRestProject> getProjects() {
		// Returns the bound list itself when present, else an empty immutable list.
		return projects != null ? projects : ImmutableList.<HpPpmRestProject> of();
	}
}
