/*
 * Lists run-step status options for a field by fetching, page by page, the entities under the
 * field's path with only name and id selected, and turning each entity that has an id into a
 * labelled option. A nested page visitor collects the options across all pages while
 * client.doGetPaged drives it with a pagination strategy built from the same query URL. Each
 * option is tagged with the TestStatus whose label equals the entity name, and "Skipped" is tagged
 * as not executed.
 */
package com.selvovo.connector.hp.nga.options;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.StandardOptionTag;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStatus;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.model.HpNgaEntityCollection;
import com.selvovo.connector.hp.nga.rest.HpNgaPaginationStrategy;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;

import java.util.ArrayList;
import java.util.List;

public class HpNgaListTestRunStepsStatusOperation extends HpNgaListNodesOperation {
	@Override
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// Selecting only name and id keeps each page small; the visitor reads no other attribute.
		String queryUrlWithFields = new HpNgaQueryUrlBuilder(getPath(field)).select("name", "id").toUrl();
		HpNgaPaginationStrategy strategy = new HpNgaPaginationStrategy(queryUrlWithFields);
		HpNgaTestRunStepsVisitor visitor = new HpNgaTestRunStepsVisitor();
		client.doGetPaged(strategy.getPath(), HpNgaEntityCollection.class, strategy, visitor);
		return visitor.getOptions();

	}

	private static class HpNgaTestRunStepsVisitor extends PageVisitor<HpNgaEntityCollection> {
		private final List<ValueWithLabel> options = new ArrayList<>();

		@Override
		public void acceptResponse(HpNgaEntityCollection response) {
			for (HpNgaEntity option : response.getEntities()) {
				String id = option.getId();
				if (id != null) {
					// An entity without a name is labelled by its id, so every option has a label.
					ValueWithLabelBuilder statusBuilder = ValueWithLabel.builder().id(id)
							.label(MoreObjects.firstNonNull(option.getName(), id));
					setTestStatus(statusBuilder, option);
					options.add(statusBuilder.create());
				}
			}
		}

		private void setTestStatus(ValueWithLabelBuilder statusBuilder, HpNgaEntity option) {
			for (TestStatus testStatus : TestStatus.values()) {
				// The first TestStatus whose label matches wins; a null name matches none, and
				// then no tag is set.
				if (testStatus.getLabel().equals(option.getName())) {
					statusBuilder.tag((StandardOptionTag) testStatus);
					return;
				}
			}
			// A "Skipped" status has no matching TestStatus label, so it is tagged
			// as not executed.
			if ("Skipped".equals(option.getName())) {
				statusBuilder.tag((StandardOptionTag) TestStatus.NOT_EXECUTED);
			}
		}

		/**
		 * Returns the visitor's own list, filled once all pages have been visited.
		 */
		private List<ValueWithLabel> getOptions() {
			return options;
		}
	}
}
