package com.selvovo.connector.ibm.requisitepro.schema;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ibm.requisitepro.RequisiteProFieldTemplates;

public class RequisiteProTypes {

	public static final ValueWithLabel PACKAGE_TYPE = ValueWithLabel.create("$package", "Package");

	/**
	 * The entity must carry a type attribute (the connector's type field), which is cast to ValueWithLabel.
	 */
	public static boolean isPackage(Entity entity) {
		return isPackage(entity.getAttributeChecked(RequisiteProFieldTemplates.TYPE));
	}

	public static boolean isPackage(ValueWithLabel type) {
		// Equality against the constant, so a null type counts as not a package.
		return PACKAGE_TYPE.equals(type);
	}

}
