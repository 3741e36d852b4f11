/*
 * Unmarshal target for a PROJECT root, exposing its single View child together with the
 * requirements that view lists.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PROJECT")
public class RequisiteProViewResult {

	@XmlElement(name = "View")
	private RequisiteProViewWithRequirements view;

	public RequisiteProViewWithRequirements getView() {
		return view;
	}

}
