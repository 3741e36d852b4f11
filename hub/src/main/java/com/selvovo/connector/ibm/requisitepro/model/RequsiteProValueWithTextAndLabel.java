/*
 * Contract for model values that expose both a text string and a label string.
 */
package com.selvovo.connector.ibm.requisitepro.model;

public interface RequsiteProValueWithTextAndLabel {
	public String getText();

	public String getLabel();
}
