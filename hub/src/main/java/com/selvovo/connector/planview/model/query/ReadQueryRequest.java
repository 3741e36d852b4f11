/*
 * Builds the body of a query Read call, whose only content is the SQL text placed in the sqlQuery
 * element.
 */
package com.selvovo.connector.planview.model.query;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Port of a PV Service.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "sqlQuery" })
@XmlRootElement(name = "Read", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/QueryService/2012/12")
public class ReadQueryRequest extends SoapBody {

	@XmlElement(name = "sqlQuery", namespace = "http://schemas.planview.com/PlanviewEnterprise/Services/QueryService/2012/12", required = false)
	private String sqlQuery;

	// Call this before marshalling: while the field is null, JAXB leaves the sqlQuery element out
	// of the body.
	public void setSqlQuery(String value) {
		this.sqlQuery = value;
	}

}
