/*
 * Body of a getTimeSheet SOAP call that asks the time management service for one time sheet by its
 * id.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getTimeSheet")
@XmlAccessorType(XmlAccessType.FIELD)
public class GetTimeSheetRequest extends SoapBody {
	/**
	 * A null id leaves the timeSheetId element out of the message.
	 */
	@XmlElement(name = "timeSheetId", namespace = "http://mercury.com/ppm/tm/service/1.0")
	private Long timeSheetId;

	public GetTimeSheetRequest() {
	}

	public GetTimeSheetRequest(Long timeSheetId) {
		this.timeSheetId = timeSheetId;
	}
}
