package com.selvovo.artifacts.types;

/**
 * A well-known tag that an option ({@link ValueWithLabel}) can carry, such as a container type.
 */
public interface StandardOptionTag {

	/**
	 * The key of the tag; getLabel is the text shown for it.
	 */
	String getIdentity();

	String getLabel();
}
