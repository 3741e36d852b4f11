/*
 * Reads one tag's name from JSON and exposes it as a ValueWithLabel created from that name alone.
 */
package com.selvovo.connector.zendesk.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class ZendeskTag implements ValueWithLabels.ToValueWithLabel {

	private String name;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(name);
	}

}
