/*
 * Binds the View elements under a Pkg element's Views wrapper to a collection of view metadata;
 * getViews returns the bound collection itself.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Pkg")
public class RequisiteProPackageMetadata {

	@XmlElement(name = "View")
	@XmlElementWrapper(name = "Views")
	private Collection<RequisiteProViewMetadata> views;

	public Collection<RequisiteProViewMetadata> getViews() {
		return views;
	}
}
