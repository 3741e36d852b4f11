/*
 * Reads the item returned by a CheckIn call and reports whether that item is now checked in.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "CheckInResponse")
public class WindchillCheckInArtifactResponse extends SoapBody {

	@XmlElementWrapper(name = "return")
	@XmlElement(name = "item")
	private List<WindchillWorkItem> workItems;

	public boolean isValid() {
		// Exactly one returned item is required; with any other count, checkState throws
		// IllegalStateException.
		Preconditions.checkState(workItems.size() == 1, "Expected exactly one item returned.");
		for (final WindchillWorkItemProperty property : workItems.get(0).getProperties()) {
			// The response is valid only when a checkoutInfo.state property has the value c/i. For
			// example, a state of wrk returns false.
			if (property.getName().equals("checkoutInfo.state") && property.getValue().equals("c/i")) {
				return true;
			}
		}
		return false;
	}
}
