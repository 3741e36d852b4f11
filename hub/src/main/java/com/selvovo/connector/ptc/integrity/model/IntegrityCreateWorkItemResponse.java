/*
 * Maps the response to a generic command call, whose return element holds the created item.
 * getReturnedPayload gives null when that element is absent.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "commandResponse", namespace = "http://webservice.mks.com/2009/Generic")
public class IntegrityCreateWorkItemResponse extends SoapBody {

	@XmlElement(name = "return")
	private IntegrityCreateWorkItemResponseReturn returnedPayload;

	@Nullable
	public IntegrityCreateWorkItemResponseReturn getReturnedPayload() {
		return returnedPayload;
	}

}
