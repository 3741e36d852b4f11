/*
 * Wraps the query results lists carried inside one query status. JAXB binds the single field
 * directly, and the getter returns it as stored, which is null if the element was absent.
 */
package com.selvovo.connector.planview.model.query;

import com.selvovo.connector.planview.model.PlanviewObjectLists;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV DTO.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryDto")
public class PVQuery {

	@XmlElement(name = "QueryResults", namespace = "http://schemas.planview.com/PlanviewEnterprise/OpenSuite/Dtos/QueryDto/2012/12", required = false)
	private PlanviewObjectLists queryResults;

	public PVQuery(PlanviewObjectLists queryResults) {
		this.queryResults = queryResults;
	}

	public PlanviewObjectLists getQueryResults() {
		return queryResults;
	}

	/**
	 * No-argument constructor for JAXB unmarshalling.
	 */
	@SuppressWarnings("unused")
	PVQuery() {
	};

}
