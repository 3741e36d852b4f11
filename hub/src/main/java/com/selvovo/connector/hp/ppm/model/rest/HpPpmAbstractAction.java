/*
 * Shared base holding the package-private XML-bound string fields of one action, which subclasses
 * in this package read directly.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlElement;

public abstract class HpPpmAbstractAction {

	/*
	 * Attributes
	 */
	@XmlElement(name = "actionName")
	String actionName;

	@XmlElement(name = "stepTransactionId")
	String stepTransactionId;

	@XmlElement(name = "wf_event")
	String wfEvent;

	@XmlElement(name = "result_value")
	String resultValue;

	@XmlElement(name = "validation_id")
	String validationId;

	@XmlElement(name = "workFlowStepId")
	String workFlowStepId;

	@XmlElement(name = "requestId")
	String requestId;
}
