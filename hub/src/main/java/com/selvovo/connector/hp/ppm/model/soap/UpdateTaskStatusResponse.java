/*
 * Empty body type that lets an UpdateTaskStatusResponse element in the project-management
 * namespace be unmarshalled; it carries no data.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UpdateTaskStatusResponse", namespace = "http://mercury.com/ppm/pm/service/1.0")
public class UpdateTaskStatusResponse extends SoapBody {
}
