/*
 * Describes one field of a request type schema. Token, prompt, data type, length limit and the
 * required and read-only flags are parsed from XML. Component type, validation type and attributes
 * are not XML-bound and must be supplied later through setters.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;

public class RequestField {
	/**
	 * Length of the trailing colon that getLabel strips from prompts, which is 1.
	 */
	private static final int PROMPT_SUFFIX_LENGTH = ":".length();

	@XmlElement
	private String validationId;

	@XmlElement
	private String dataType;

	@XmlElement
	private String token;

	@XmlElement
	private String prompt;

	@XmlElement
	private Integer maxLength;

	@XmlElement
	private Boolean required;

	@XmlElement
	private Boolean readOnly;

	private String componentTypeCode;
	private String validationTypeCode;
	private List<HpPpmAttribute> attributes;

	public String getValidationId() {
		return validationId;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Strips one trailing colon: "Due Date:" gives "Due Date", "Note::" gives "Note:", and a
	 * prompt without a colon comes back unchanged.
	 */
	public String getLabel() {
		if (prompt.endsWith(":")) {
			return prompt.substring(0, prompt.length() - PROMPT_SUFFIX_LENGTH);
		}
		return prompt;
	}

	public String getComponentTypeCode() {
		return componentTypeCode;
	}

	public void setComponentTypeCode(String componentTypeCode) {
		this.componentTypeCode = componentTypeCode;
	}

	/**
	 * Unboxes the parsed Boolean into a primitive.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	public Integer getMaxLength() {
		return maxLength;
	}

	public void setValidationTypeCode(String validationTypeCode) {
		this.validationTypeCode = validationTypeCode;
	}

	public String getValidationTypeCode() {
		return validationTypeCode;
	}

	public String getDataType() {
		return dataType;
	}

	public void setAttributes(List<HpPpmAttribute> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Returns the value of the first attribute whose name equals attributeName. Gives null when
	 * nothing matches or setAttributes was never called.
	 */
	public String getAttributeValue(String attributeName) {
		if (attributes != null) {
			Optional<HpPpmAttribute> foundAttribute = attributes.stream().filter(attribute -> attributeName.equals(attribute.getName())).findFirst();
			if (foundAttribute.isPresent()) {
				return foundAttribute.get().getValue();
			}
		}
		return null;
	}
}
