/*
 * Builds the body of an attribute read call for one entity. The constructor wraps the key in an
 * otherwise empty attribute DTO inside the entityKeys array, and setAttributeIds can optionally
 * narrow which attributes are read. JAXB writes entityKeys before attributeIds, following
 * propOrder.
 */
package com.selvovo.connector.planview.model.attribute;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.planview.model.PlanviewStrings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "entityKeys", "attributeIds" })
@XmlRootElement(name = "Read", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08")
public class PlanviewReadAttributeRequest extends SoapBody {

	@XmlElement(name = "entityKeys", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08", required = false)
	private PlanviewAttributes entityKeys;

	@XmlElement(name = "attributeIds", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/IAttributeService2/2012/08", required = false)
	private PlanviewStrings attributeIds;

	// The DTO's id and value stay null, but its primitive deleteValue and quantifierValue are
	// still written with their default values next to the key.
	public PlanviewReadAttributeRequest(String key) {
		PlanviewAttribute att = new PlanviewAttribute();
		att.setEntityKey(key);
		PlanviewAttributes attributes = new PlanviewAttributes();
		attributes.getAttributes().add(att);
		this.entityKeys = attributes;
	}

	// If this is never called, the field stays null and, because it is not required, the
	// attributeIds element is left out.
	public void setAttributeIds(PlanviewStrings value) {
		this.attributeIds = value;
	}

	// no-arg constructor for JAXB
	private PlanviewReadAttributeRequest() {
	}

}
