/*
 * Request for a page of work-info entries belonging to one work order. The qualification is built
 * from the parent id rather than passed in.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import java.text.MessageFormat;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "WorkOrder_WorkInfo_QueryList", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
public class WorkOrderWorkInfoQueryListRequest extends AbstractQueryListRequest {
	@XmlElement(name = "Qualification", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
	@Nullable
	private String qualification;
	@XmlElement(name = "startRecord", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
	private long startRecord;
	@XmlElement(name = "maxLimit", namespace = RemedySoapNamespaces.NS_WORK_ORDER_WORKINFO_SERVICE)
	private long maxLimit;

	public WorkOrderWorkInfoQueryListRequest(String parentId, Long startRecord, Long maxLimit) {
		// In MessageFormat a doubled single quote yields one literal quote, and {0} is replaced by
		// parentId. For parentId WO1 the result is 'WorkOrder_EntryID'="WO1" AND ('Communication
		// Source'=$NULL$ OR 'Communication Source'="Email").
		this.qualification = MessageFormat
				.format("''WorkOrder_EntryID''=\"{0}\" AND (''Communication Source''=$NULL$ OR ''Communication Source''=\"Email\")",
						parentId);
		// Null Long arguments throw NullPointerException when they are unboxed.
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

	@SuppressWarnings("unused")
	private WorkOrderWorkInfoQueryListRequest() {
	}

}
