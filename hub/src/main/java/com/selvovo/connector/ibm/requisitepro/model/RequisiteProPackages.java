/*
 * Payload for package updates: a Packages root element holding one Package element per list entry,
 * with no wrapper. setPackages fills it before marshalling.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Packages")
@XmlAccessorType(XmlAccessType.FIELD)
public class RequisiteProPackages {

	@XmlElement(name = "Package")
	private List<RequisiteProPackage> packages;

	public void setPackages(List<RequisiteProPackage> packages) {
		this.packages = packages;
	}

}
