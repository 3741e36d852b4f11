/*
 * Binds a PROJECT element whose repeated Pkg children, with no wrapper element, form the list
 * returned by getPackages.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PROJECT")
public class RequisiteProPackageWithReqsResult {

	public List<RequisiteProPackageWithReqs> getPackages() {
		return pkgs;
	}

	@XmlElement(name = "Pkg")
	private List<RequisiteProPackageWithReqs> pkgs;
}
