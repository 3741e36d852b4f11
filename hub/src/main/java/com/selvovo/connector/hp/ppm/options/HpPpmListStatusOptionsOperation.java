/*
 * Supplies a fixed list of eight task status options from HpPpmConstants, with no remote call, and
 * asks for them to be sorted by label.
 */
package com.selvovo.connector.hp.ppm.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.HpPpmConstants;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmListStatusOptionsOperation extends ListFieldOptionsOperation {

	@Blocking
	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// getOptionsOrdering asks for label order, so the order written here need not be the order
		// users see.
		return ImmutableList.of(HpPpmConstants.STATUS_READY, HpPpmConstants.STATUS_ACTIVE,
				HpPpmConstants.STATUS_IN_PROGRESS, HpPpmConstants.STATUS_COMPLETED, HpPpmConstants.STATUS_CANCELLED,
				HpPpmConstants.STATUS_IN_PLANNING, HpPpmConstants.STATUS_ON_HOLD,
				HpPpmConstants.STATUS_PENDING_PREDECESSOR);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
