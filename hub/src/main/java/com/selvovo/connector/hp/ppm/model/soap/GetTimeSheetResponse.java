/*
 * Reads the getTimeSheetResponse SOAP body, whose return element holds the requested time sheet in
 * the shared model type.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.hp.ppm.model.TimeSheet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getTimeSheetResponse", namespace = "http://mercury.com/ppm/tm/service/1.0")
public class GetTimeSheetResponse extends SoapBody {

	@XmlElement(name = "return", namespace = "http://mercury.com/ppm/tm/service/1.0")
	private TimeSheet timeSheet;

	/**
	 * Null if the response had no return element.
	 */
	public TimeSheet getTimeSheet() {
		return timeSheet;
	}

}
