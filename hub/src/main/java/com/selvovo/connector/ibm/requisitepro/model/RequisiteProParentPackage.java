/*
 * Binds a ParentPackage element that extends a package with child Package elements under a
 * Packages wrapper and View elements under a Views wrapper.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import com.selvovo.connector.ibm.requisitepro.RequisiteProUtils;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "ParentPackage")
@XmlAccessorType(XmlAccessType.FIELD)
public class RequisiteProParentPackage extends RequisiteProPackage {

	@XmlElement(name = "Package")
	@XmlElementWrapper(name = "Packages")
	private Collection<RequisiteProPackage> packages;

	@XmlElement(name = "View")
	@XmlElementWrapper(name = "Views")
	private Collection<RequisiteProView> views;

	public Collection<RequisiteProPackage> getPackages() {
		// Child packages pass through RequisiteProUtils.nullToEmptyList. Views, by contrast, are
		// returned unchanged and marked Nullable, so callers must null-check views.
		return RequisiteProUtils.nullToEmptyList(packages);
	}

	@Nullable
	public Collection<RequisiteProView> getViews() {
		return views;
	}

}
