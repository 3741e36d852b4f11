/*
 * Offers the user roles as options, turning each underscore name into a hyphenated id, so end_user
 * becomes end-user while agent and admin stay unchanged.
 */
package com.selvovo.connector.zendesk.options;

import com.google.common.base.CaseFormat;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

public enum ZendeskUserRole implements ValueWithLabels.ToValueWithLabel {
	end_user, agent, admin;

	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_HYPHEN, name()));
	}
}
