/*
 * Reads the DescribeTypes reply as one WindchillFieldProperties entry per returned item.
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

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "DescribeTypesResponse")
public class WindchillDescribeTypesResponse extends SoapBody {

	@XmlElementWrapper(name = "return")
	@XmlElement(name = "item")
	private @Nullable List<WindchillFieldProperties> propertiesList;

	/**
	 * A missing return element gives an empty list. Otherwise the method returns an immutable
	 * copy, so callers cannot change the stored list; ImmutableList.copyOf throws on null
	 * elements.
	 */
	public @NonNull List<WindchillFieldProperties> getPropertiesList() {
		return propertiesList == null ? ImmutableList.<WindchillFieldProperties> of() : ImmutableList
				.copyOf(propertiesList);
	}

}
