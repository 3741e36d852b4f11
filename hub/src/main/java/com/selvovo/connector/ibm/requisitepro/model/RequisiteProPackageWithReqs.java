/*
 * Binds a Pkg element's ID and the Req entries under its Requirements wrapper. Equality and
 * hashing use the package ID alone. Two instances with the same ID but different requirements are
 * therefore equal and collapse to one entry in a set.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.Collection;
import java.util.Objects;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Pkg")
public class RequisiteProPackageWithReqs {

	@XmlElement(name = "PkgID")
	private long pkgId;

	@XmlElement(name = "Req")
	@XmlElementWrapper(name = "Requirements")
	private Collection<RequisiteProRequirementInView> requirements;

	public long getKey() {
		return pkgId;
	}

	public Collection<RequisiteProRequirementInView> getRequirements() {
		return requirements;
	}

	@Override
	public int hashCode() {
		return Objects.hash(pkgId);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (other == null || !other.getClass().equals(getClass())) {
			return false;
		} else {
			RequisiteProPackageWithReqs that = (RequisiteProPackageWithReqs) other;
			return this.pkgId == that.pkgId;
		}
	}

}
