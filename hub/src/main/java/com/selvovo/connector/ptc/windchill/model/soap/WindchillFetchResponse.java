/*
 * Reads the work items returned by a Fetch call.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "FetchResponse")
public class WindchillFetchResponse extends SoapBody {

	@XmlElementWrapper(name = "return")
	@XmlElement(name = "item")
	private @Nullable List<WindchillWorkItem> workItems;

	/**
	 * An absent return element yields an empty list. Otherwise callers get an immutable copy, so
	 * the response's own list cannot be changed through it.
	 */
	public @NonNull List<WindchillWorkItem> getWorkItems() {
		return workItems == null ? ImmutableList.<WindchillWorkItem> of() : ImmutableList.copyOf(workItems);
	}
}
