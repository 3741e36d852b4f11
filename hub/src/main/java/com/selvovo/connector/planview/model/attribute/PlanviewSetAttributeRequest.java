/*
 * Builds the body of an attribute set call: setDtos supplies the attributes to write and
 * setDeleteCurrentValues sets the option sent with them. Dtos are written first, then options.
 */
package com.selvovo.connector.planview.model.attribute;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dtos", "options" })
@XmlRootElement(name = "Set", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08")
public class PlanviewSetAttributeRequest extends SoapBody {

	@XmlElement(name = "dtos", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08", required = false)
	private PlanviewAttributes dtos;

	// Created eagerly and final, so the options element is always sent, with DeleteCurrentValues
	// false unless it is changed.
	@XmlElement(name = "options", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08", required = false)
	private final PlanviewOptions options = new PlanviewOptions();

	public void setDtos(PlanviewAttributes value) {
		this.dtos = value;
	}

	public void setDeleteCurrentValues(boolean value) {
		options.deleteCurrentValues = value;
	}

}
