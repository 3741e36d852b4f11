/*
 * Marshals a workflow action as a WorkflowAction root element, filling fields inherited from
 * HpPpmAbstractAction with the step transaction, event, result, validation, step and request ids.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "WorkflowAction")
public class HpPpmWorkflowAction extends HpPpmAbstractAction {

	/**
	 * Package-private, so code outside this package must use the six-argument constructor.
	 */
	HpPpmWorkflowAction() {
		super();
	}

	public HpPpmWorkflowAction(String stepTransactionId, String wfEvent,
			String resultValue, String validationId, String workFlowStepId,
			String requestId) {
		super();
		this.stepTransactionId = stepTransactionId;
		this.wfEvent = wfEvent;
		this.resultValue = resultValue;
		this.validationId = validationId;
		this.workFlowStepId = workFlowStepId;
		this.requestId = requestId;
	}

}
