/*
 * Holds one described type from a DescribeTypes reply as a list of field descriptions under the
 * properties element.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class WindchillFieldProperties {

	@XmlElementWrapper(name = "properties")
	@XmlElement(name = "item")
	private @Nullable List<WindchillFieldDescription> properties;

	/**
	 * Returns an empty list when the properties element is absent; otherwise it returns an
	 * immutable copy.
	 */
	public @NonNull List<WindchillFieldDescription> getProperties() {
		return properties == null ? ImmutableList.<WindchillFieldDescription> of() : ImmutableList
				.copyOf(properties);
	}

}
