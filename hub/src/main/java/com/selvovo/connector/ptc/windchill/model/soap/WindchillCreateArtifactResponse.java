/*
 * Reads the reply to a Create call and yields the local id of the created item.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "CreateResponse")
public class WindchillCreateArtifactResponse extends SoapBody {

	@XmlElementWrapper(name = "return")
	@XmlElement(name = "item")
	private final List<WindchillWorkItem> item = new ArrayList<WindchillWorkItem>();

	public String getLocalId() {
		// Zero or several returned items make checkState throw IllegalStateException.
		Preconditions.checkState(item.size() == 1, "CreateResponse did not return a Windchill work item.");
		return item.get(0).getLocalId();
	}
}
