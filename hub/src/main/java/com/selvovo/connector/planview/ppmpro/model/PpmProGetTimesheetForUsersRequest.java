package com.selvovo.connector.planview.ppmpro.model;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getTimesheetForUsers", namespace = "http://services")
public class PpmProGetTimesheetForUsersRequest extends SoapBody {
	
	@XmlElement private List<String> userIds;
	@XmlElement private String startYYYYMMDD;
	@XmlElement(name = "endYYYYMMDD")
	private static final String END_YYYYMMDD = "2999/12/31";

	/**
	 * No-argument constructor that JAXB requires; it leaves every field null.
	 */
	public PpmProGetTimesheetForUsersRequest(){}

	public PpmProGetTimesheetForUsersRequest(List<String> userIds, String startYYYYMMDD) {
		super();
		this.userIds = userIds;
		this.startYYYYMMDD = startYYYYMMDD;
	}

}
