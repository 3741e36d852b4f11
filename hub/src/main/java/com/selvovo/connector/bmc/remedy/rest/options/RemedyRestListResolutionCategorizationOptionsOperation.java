/*
 * Configures the shared categorization listing for resolution categories. It names the
 * CFG:GenericCompanyModuleLookUp form and requires both the Status-GPS and Status-CMA fields to be
 * Enabled. It also restricts Category Type to Resolution Category, and reads tiers one to three
 * from the attributes G1, G2 and G3.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestListResolutionCategorizationOptionsOperation extends
		RemedyRestListCategorizationOptions {

	/**
	 * Passes the call to the parent unchanged; the override only restates the nullable return
	 * contract.
	 */
	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return super.listOptions(field);
	}

	@Override
	protected String getFormName() {
		return "CFG:GenericCompanyModuleLookUp";
	}

	@Override
	protected String getStatusQualification() {
		return "'Status-GPS' = \"Enabled\" AND 'Status-CMA' = \"Enabled\" AND 'Category Type'=\"Resolution Category\"";
	}

	@Override
	protected String getTierOneAttributeName() {
		return "G1";
	}

	@Override
	protected String getTierTwoAttributeName() {
		return "G2";
	}

	@Override
	protected String getTierThreeAttributeName() {
		return "G3";
	}

}
