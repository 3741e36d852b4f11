/*
 * Reads the single item returned by a CheckOut call, giving its ufid and whether it is checked
 * out.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "CheckOutResponse")
public class WindchillCheckOutArtifactResponse extends SoapBody {

	@XmlElementWrapper(name = "return")
	@XmlElement(name = "item")
	private List<WindchillWorkItem> workItems;

	public String getUfid() {
		// Both methods require exactly one returned item; with zero or several, checkState throws
		// IllegalStateException.
		Preconditions.checkState(workItems.size() == 1, "Expected exactly one item returned.");
		return workItems.get(0).getUfid();
	}

	public boolean isValid() {
		Preconditions.checkState(workItems.size() == 1, "Expected exactly one item returned.");
		for (final WindchillWorkItemProperty property : workItems.get(0).getProperties()) {
			// The item counts as checked out only when a checkoutInfo.state property has the value
			// wrk. A value of c/i, or no state property at all, gives false.
			if (property.getName().equals("checkoutInfo.state") && property.getValue().equals("wrk")) {
				return true;
			}
		}
		return false;
	}
}
