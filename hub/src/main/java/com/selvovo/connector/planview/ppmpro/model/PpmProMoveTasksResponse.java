/*
 * Response body of moveTasks. It has no fields, so only the root element is matched.
 */
package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "moveTasksResponse", namespace = "http://services")
public class PpmProMoveTasksResponse extends SoapBody {
	//No content
}
