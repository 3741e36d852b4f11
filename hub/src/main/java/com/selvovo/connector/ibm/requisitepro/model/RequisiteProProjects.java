/*
 * Binds a Projects root element with repeated Project children. getProjects passes the list
 * through RequisiteProUtils.nullToEmptyList before returning it.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import com.selvovo.connector.ibm.requisitepro.RequisiteProUtils;

import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Projects")
public class RequisiteProProjects {

	@XmlElement(name = "Project")
	private List<RequisiteProProject> projects;

	public Collection<RequisiteProProject> getProjects() {
		return RequisiteProUtils.nullToEmptyList(projects);
	}

}
