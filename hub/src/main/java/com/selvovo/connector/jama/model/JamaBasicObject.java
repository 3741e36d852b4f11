package com.selvovo.connector.jama.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.jama.rest.JamaRestPageVisitorResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Jama object with an id and a name, such as a project, item type or lookup option.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class JamaBasicObject
		implements JamaValueWithLabelObject, JamaRestPageVisitorResult, ValueWithLabels.ToValueWithLabel {

	/**
	 * Annotated for both Gson and JAXB, so the same class reads both JSON and XML responses.
	 */
	@SerializedName("id")
	@XmlElement
	private Long id;

	@SerializedName("name")
	@XmlElement
	private String name;

	@Override
	@Nullable
	public Long getId() {
		return id;
	}

	@Override
	@Nullable
	public String getName() {
		return name;
	}

	/**
	 * The id becomes its decimal string and the name the label; both must be present.
	 */
	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Throws NullPointerException for an object read without an id or a name. An id of 42
		// becomes the value "42".
		return ValueWithLabel.create(String.valueOf(Preconditions.checkNotNull(id)), Preconditions.checkNotNull(name));
	}
}
