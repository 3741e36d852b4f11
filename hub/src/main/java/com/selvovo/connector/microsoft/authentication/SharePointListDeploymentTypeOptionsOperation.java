/*
 * Offers the three deployment-type choices for a repository setting, which isOnDemand reads to
 * tell cloud from on-premise.
 */
package com.selvovo.connector.microsoft.authentication;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

public class SharePointListDeploymentTypeOptionsOperation extends ListFieldOptionsOperation {

	public static final FieldTemplate<ValueWithLabel> DEPLOYMENT_TYPE = FieldTemplate.newFieldTemplate("deploymentType", "Deployment Type");
	/**
	 * isOnDemand treats this value like an unset field and falls back to the host name.
	 */
	public static final ValueWithLabel AUTO_DETECT = ValueWithLabel.create("auto detect", "Auto-detect");
	public static final ValueWithLabel ON_PREM = ValueWithLabel.create("onPrem", "On Premise");
	public static final ValueWithLabel CLOUD = ValueWithLabel.create("cloud", "Online");

	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return ImmutableList.of(AUTO_DETECT, ON_PREM, CLOUD);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// No ordering, so options keep the list order: Auto-detect, On Premise, Online.
		return OptionsOrdering.none();
	}

}
