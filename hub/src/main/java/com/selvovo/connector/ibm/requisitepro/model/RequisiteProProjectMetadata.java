/*
 * Binds a PROJECT element with a single Pkg child that carries package metadata such as its views.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PROJECT")
public class RequisiteProProjectMetadata {

	@XmlElement(name = "Pkg")
	private RequisiteProPackageMetadata packageMetadata;

	public RequisiteProPackageMetadata getPackageMetadata() {
		return packageMetadata;
	}
}
