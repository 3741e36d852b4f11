/*
 * Builds the body of a task Delete call, listing the keys of the tasks to remove under the keys
 * element.
 */
package com.selvovo.connector.planview.model.task;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.planview.model.PlanviewStrings;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV Service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "keys" })
@XmlRootElement(name = "Delete", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08")
public class DeleteTaskRequest extends SoapBody {

	@XmlElement(name = "keys", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/TaskService3/2012/08")
	private PlanviewStrings keys;

	// Each request carries exactly one key, added to a fresh key list.
	public DeleteTaskRequest(String key) {
		this.keys = new PlanviewStrings();
		this.keys.getList().add(key);
	}

	// Private no-argument constructor kept for JAXB, which can use it despite its access level.
	@SuppressWarnings("unused")
	private DeleteTaskRequest() {
	};

}
