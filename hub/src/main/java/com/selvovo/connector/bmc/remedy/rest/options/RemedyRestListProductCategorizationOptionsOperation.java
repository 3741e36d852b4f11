/*
 * Configures the shared categorization listing for product categories. It names the
 * PCT:ProductCompanyAssocLookup form and requires both the Status-PDA and Status-PDC fields to be
 * Enabled. It also gives the attribute names used for product tiers one to three.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * List Product Categorization (Category 1, Category 2, Category 3) Options
 */
public class RemedyRestListProductCategorizationOptionsOperation extends RemedyRestListCategorizationOptions {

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
		return "PCT:ProductCompanyAssocLookup";
	}

	@Override
	protected String getStatusQualification() {
		return "'Status-PDA' = \"Enabled\" AND 'Status-PDC' = \"Enabled\"";
	}

	@Override
	protected String getTierOneAttributeName() {
		return "Product Categorization Tier 1";
	}

	@Override
	protected String getTierTwoAttributeName() {
		return "Product Categorization Tier 2";
	}

	@Override
	protected String getTierThreeAttributeName() {
		return "Product Categorization Tier 3";
	}

}
