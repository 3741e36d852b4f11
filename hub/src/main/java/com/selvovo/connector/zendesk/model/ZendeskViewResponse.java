/*
 * Reads one page of views and turns each view into a selectable option. The view id becomes the
 * option value and the title its label.
 */
package com.selvovo.connector.zendesk.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class ZendeskViewResponse extends ZendeskPaginatedResponse {

	@SuppressWarnings("unused")
	private List<ZendeskView> views;

	private static class ZendeskView implements ValueWithLabels.ToValueWithLabel {

		@SuppressWarnings("unused")
		private String title;

		@SuppressWarnings("unused")
		private String id;

		@NonNull
		@Override
		public ValueWithLabel toValueWithLabel() {
			return ValueWithLabel.create(id, title);
		}
	}

	public List<ValueWithLabel> toValueWithLabel() {
		// Converts every view on this page; paging across pages is handled by the caller.
		return ValueWithLabels.fromObjects(views);
	}
}
