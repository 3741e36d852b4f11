/*
 * Configures the shared categorization listing for operational categories. It names the
 * CFG:Service Catalog LookUp form and requires both the Status-CAT and Status-CTA fields to be
 * Enabled. It also gives the attribute names the parent reads for tiers one to three.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestListOperationalCategorizationOptionsOperation extends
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
		return "CFG:Service Catalog LookUp";
	}

	@Override
	protected String getStatusQualification() {
		return "'Status-CAT' = \"Enabled\" AND 'Status-CTA' = \"Enabled\"";
	}

	@Override
	protected String getTierOneAttributeName() {
		return "Categorization Tier 1";
	}

	@Override
	protected String getTierTwoAttributeName() {
		return "Categorization Tier 2";
	}

	@Override
	protected String getTierThreeAttributeName() {
		return "Categorization Tier 3";
	}

}
