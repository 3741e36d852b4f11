/*
 * Carries the single options flag of a set request; the class and its field are package-private,
 * so the request class here writes the field directly.
 */
package com.selvovo.connector.planview.model.attribute;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
class PlanviewOptions {

	@XmlElement(name = "DeleteCurrentValues", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/AttributeServiceSetOptionsDto/2015/09", nillable = false)
	boolean deleteCurrentValues;

}
