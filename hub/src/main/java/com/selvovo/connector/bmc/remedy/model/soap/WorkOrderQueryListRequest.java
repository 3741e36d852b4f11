/*
 * Request for a page of work orders that match a qualification string. startRecord and maxLimit
 * are sent as elements alongside it and are also exposed through the AbstractQueryListRequest
 * getters.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_QueryList_Service", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
public class WorkOrderQueryListRequest extends AbstractQueryListRequest {
	@XmlElement(name = "Qualification", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
	@Nullable
	private String qualification;
	@XmlElement(name = "startRecord", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
	private long startRecord;
	@XmlElement(name = "maxLimit", namespace = RemedySoapNamespaces.NS_WORK_ORDER_SERVICE)
	private long maxLimit;

	/**
	 * The Long arguments are unboxed into long fields, so passing null throws
	 * NullPointerException. The qualification is stored unchanged.
	 */
	public WorkOrderQueryListRequest(String qualification, Long startRecord, Long maxLimit) {
		this.qualification = qualification;
		this.startRecord = startRecord;
		this.maxLimit = maxLimit;
	}

	@Override
	public long getStartRecord() {
		return startRecord;
	}

	@Override
	public long getMaxLimit() {
		return maxLimit;
	}

	/**
	 * JAXB needs a no-arg constructor; making it private stops other code from building an empty
	 * request.
	 */
	@SuppressWarnings("unused")
	private WorkOrderQueryListRequest() {
	}

}
