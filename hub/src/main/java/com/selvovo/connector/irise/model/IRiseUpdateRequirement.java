/*
 * Carries the data for updating a requirement: the inherited attributes and properties plus text
 * and description. The nested builder gathers values through the writer builder's setters and its
 * own. build copies them into a new instance.
 */
package com.selvovo.connector.irise.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

public class IRiseUpdateRequirement extends IRiseRequirementWriter{

	@SerializedName("text")
	@Nullable
	private String text;

	@SerializedName("description")
	@Nullable
	private String description;

	public static class IRiseUpdateRequirementBuilder extends IRiseRequirementWriterBuilder {

		private String text;
		private String description;
		
		private IRiseUpdateRequirementBuilder() {
			
		}

		public IRiseUpdateRequirementBuilder setText(String text) {
			this.text = text;
			return this;
		}
		
		public IRiseUpdateRequirementBuilder setDescription(String description) {
			this.description = description;
			return this;
		}
		
		public IRiseUpdateRequirement build() {
			return new IRiseUpdateRequirement(this);
		}
	}
	
	public static IRiseUpdateRequirementBuilder builder() {
		return new IRiseUpdateRequirementBuilder();
	}
	
	private IRiseUpdateRequirement(IRiseUpdateRequirementBuilder builder) {
		super();
		// The attribute groups are built and copied once here, so later builder changes don't
		// reach this instance.
		this.attributes = ImmutableList.copyOf(builder.getCustomAttributes());
		// The properties object is shared with the builder by reference, not copied.
		this.properties = builder.getProperties();
		
		this.text = builder.text;
		this.description = builder.description;
		
	}
	
	/** Needed by Gson */
	IRiseUpdateRequirement() {
		
	}
	
	@Override
	public String toString() {
		return getToStringHelper().add("text", text).add("description", description).toString();
	}
}
