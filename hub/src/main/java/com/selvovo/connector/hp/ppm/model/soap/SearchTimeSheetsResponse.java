/*
 * Unmarshals a searchTimeSheetsResponse element into its timeSheetId values and hands them out as
 * an immutable list.
 */
package com.selvovo.connector.hp.ppm.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "searchTimeSheetsResponse", namespace = "http://mercury.com/ppm/tm/service/1.0")
public class SearchTimeSheetsResponse extends SoapBody {
	@XmlElement(name = "timeSheetId", namespace = "http://mercury.com/ppm/tm/service/1.0")
	private List<Long> timeSheetIds;

	public List<Long> getTimeSheetIds() {
		// Yields an empty list when no ids were set, otherwise an immutable copy, so callers never
		// get null and cannot change the field; ImmutableList.copyOf throws on a null element.
		return timeSheetIds == null ? ImmutableList.<Long> of() : ImmutableList.copyOf(timeSheetIds);
	}
}
