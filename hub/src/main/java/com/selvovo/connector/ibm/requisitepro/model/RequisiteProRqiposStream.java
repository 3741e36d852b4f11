/*
 * Unmarshal target for an rqipos_stream root that holds ParentPackage elements.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import com.google.common.base.Preconditions;

import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "rqipos_stream")
@XmlAccessorType(XmlAccessType.FIELD)
public class RequisiteProRqiposStream {

	@XmlElement(name = "ParentPackage")
	private Collection<RequisiteProParentPackage> parentPackages;

	@Nullable
	public Collection<RequisiteProParentPackage> getParentPackages() {
		return parentPackages;
	}

	/**
	 * Returns the first package in the collection's iteration order. It throws
	 * NullPointerException when no packages were read, and NoSuchElementException when the
	 * collection is empty.
	 */
	public RequisiteProParentPackage getFirstPackage() {
		return Preconditions.checkNotNull(getParentPackages()).iterator().next();
	}
}
