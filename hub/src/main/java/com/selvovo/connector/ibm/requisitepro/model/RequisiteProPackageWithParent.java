/*
 * Binds a package read from Pkg XML: description, name, ID, parent ID and the Req entries under a
 * Requirements wrapper. It also carries child packages that are supplied through setPackages. A
 * parent ID of 0 means no parent: hasParent tests for it and removeParentKey sets it.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import com.google.common.base.Strings;

import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Pkg")
public class RequisiteProPackageWithParent implements RequisiteProIPackage {

	@XmlElement(name = "PkgDesc")
	private String description;

	@XmlElement(name = "PkgName")
	private String name;

	@XmlElement(name = "PkgID")
	private long id;

	@XmlElement(name = "ParentID")
	private long parentId;

	/**
	 * Starts as an empty list, so getPackages returns an empty collection until setPackages
	 * replaces it.
	 */
	private Collection<RequisiteProPackage> packages = Collections.emptyList();

	@XmlElement(name = "Req")
	@XmlElementWrapper(name = "Requirements")
	private Collection<RequisiteProRequirementInView> requirements;

	public String getDescription() {
		// A missing description comes back as an empty string instead of null.
		return Strings.nullToEmpty(description);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public long getKey() {
		return id;
	}
	
	public long getParentKey() {
		return parentId;
	}

	public Collection<RequisiteProPackage> getPackages() {
		return packages;
	}

	public void setPackages(Collection<RequisiteProPackage> packages) {
		this.packages = packages;
	}
	
	public Collection<RequisiteProRequirementInView> getRequirements() {
		return requirements;
	}
	
	public boolean hasParent() {
		// parentId is a long that stays 0 when ParentID is absent, so an absent parent and an
		// explicit 0 both read as no parent.
		return parentId != 0;
	}
	
	public void removeParentKey() {
		// Afterwards hasParent is false and getParentKey returns 0.
		parentId = 0;
	}
}
