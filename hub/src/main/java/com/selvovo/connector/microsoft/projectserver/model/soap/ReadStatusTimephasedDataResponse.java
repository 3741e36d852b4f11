/*
 * JAXB-mapped reply to ReadStatusTimephasedData. getTimephasedData walks from the result through
 * its diffgram to the timephased actuals dataset. It returns that dataset's rows, or an empty list
 * when any level is missing.
 */
package com.selvovo.connector.microsoft.projectserver.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ReadStatusTimephasedDataResponse", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
public class ReadStatusTimephasedDataResponse extends SoapBody {
	@XmlElement(name = "ReadStatusTimephasedDataResult", namespace = "http://schemas.microsoft.com/office/project/server/webservices/Statusing/")
	private ReadStatusTimephasedDataResult result;

	public List<AssignmentTimephasedData> getTimephasedData() {
		// Each level is checked in order, so a reply without a result, a diffgram or a dataset
		// gives an empty list instead of an exception.
		if (result != null && result.getDiffgram() != null
				&& result.getDiffgram().getStatusingTimephasedActualsDataSet() != null) {
			return result.getDiffgram().getStatusingTimephasedActualsDataSet().getTimephasedData();
		}
		// Collections.emptyList is immutable, so callers cannot add rows to the empty result.
		return Collections.emptyList();
	}
}
