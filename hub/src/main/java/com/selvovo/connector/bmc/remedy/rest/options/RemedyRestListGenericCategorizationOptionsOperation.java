/*
 * Supplies categorization choices from the CFG:GenericCompanyModuleLookUp form, limited to Reason
 * entries enabled in both status fields. Only tier one is supported: only G1 is requested, and
 * asking for the tier two or tier three attribute name throws UnsupportedOperationException. So
 * only fields whose parent is the company field can be served.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestListGenericCategorizationOptionsOperation extends RemedyRestListCategorizationOptions {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// Passes straight through to the inherited listing.
		return super.listOptions(field);
	}

	@Override
	protected String getFormName() {
		return "CFG:GenericCompanyModuleLookUp";
	}

	@Override
	protected String getStatusQualification() {
		return "'Status-GPS' = \"Enabled\" AND 'Status-CMA' = \"Enabled\" AND 'Category Type'=\"Reason\"";
	}

	@Override
	protected String getFieldNames() {
		// only tier one option implemented
		return getTierOneAttributeName();
	}

	@Override
	protected String getTierOneAttributeName() {
		return "G1";
	}

	@Override
	protected String getTierTwoAttributeName() {
		// A field classified as tier two or tier three reaches this method through the tier
		// qualification or option creation, and fails there.
		throw new UnsupportedOperationException("Only tier one option implemented");
	}

	@Override
	protected String getTierThreeAttributeName() {
		throw new UnsupportedOperationException("Only tier one option implemented");
	}
}
