/*
 * Exposes the inherited action fields through read-only getters; each returns the string JAXB
 * bound, or null when its element was absent.
 */
package com.selvovo.connector.hp.ppm.model.rest;

public class HpPpmActions extends HpPpmAbstractAction {

	public String getActionName() {
		return actionName;
	}

	public String getStepTransactionId() {
		return stepTransactionId;
	}

	public String getWfEvent() {
		return wfEvent;
	}

	public String getResultValue() {
		return resultValue;
	}

	public String getValidationId() {
		return validationId;
	}

	public String getWorkFlowStepId() {
		return workFlowStepId;
	}

	public String getRequestId() {
		return requestId;
	}

}
