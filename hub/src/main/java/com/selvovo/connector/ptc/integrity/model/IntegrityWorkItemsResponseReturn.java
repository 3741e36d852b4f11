package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * XML element that corresponds to the root element of the command result for {@link IntegrityWorkItemsResponse}.
 *
 * Expected XML for returns looks like: 
 * <return>
 *   <WorkItems xmlns="http://webservice.mks.com/2009/Generic/schema">
 *     <ModelType>Project</ModelType>
 *     <Context>(None)</Context>
 *     <Field>
 *       <Name>name</Name>
 *       <TypeRepresentation>string</TypeRepresentation>
 *       <string>PTC Test Project 1.5</string>
 *     </Field>
 *   </WorkItems>
 * </return>
 */
class IntegrityWorkItemsResponseReturn {

	/**
	 * The inner "return" element holds the status text and, unlike the outer one, is in the
	 * Generic schema namespace.
	 */
	@XmlElement(name = "return", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private String returnStatus;

	/**
	 * Each WorkItems element is bound as one IntegrityWorkItem.
	 */
	@XmlElement(name = "WorkItems", namespace = IntegrityNamespaceConstants.GENERIC_SCHEMA)
	private List<IntegrityWorkItem> workItems;

	@NonNull
	List<IntegrityWorkItem> getWorkItems() {
		if (workItems == null) {
			return ImmutableList.of();
		}
		return ImmutableList.copyOf(workItems);
	}

	@Nullable
	String getReturnStatus() {
		return returnStatus;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("returnStatus", returnStatus).add("workItems", workItems)
				.toString();
	}

}
