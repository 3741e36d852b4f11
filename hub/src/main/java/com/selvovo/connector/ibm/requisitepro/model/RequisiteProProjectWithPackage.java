/*
 * Binds a PROJECT element wrapping one Pkg child, read as a package with its parent ID and
 * requirements.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PROJECT")
public class RequisiteProProjectWithPackage {

	@XmlElement(name = "Pkg")
	private RequisiteProPackageWithParent pkg;

	public RequisiteProPackageWithParent getPackage() {
		return pkg;
	}
}
