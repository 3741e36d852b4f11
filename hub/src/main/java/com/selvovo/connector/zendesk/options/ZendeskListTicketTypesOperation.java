package com.selvovo.connector.zendesk.options;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.zendesk.model.ZendeskTicketField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Offers the fixed set of ticket types without a server call. The list is cut to incident alone
 * when the field carries the deactivated property.
 */
public class ZendeskListTicketTypesOperation extends ListFieldOptionsOperation {

	public enum TicketType {
		PROBLEM("Problem", "problem"), INCIDENT("Incident", "incident"), QUESTION("Question", "question"), TASK("Task", "task");

		private final ValueWithLabel type;

		/**
		 * The constructor takes the label first, but ValueWithLabel.create takes the value first,
		 * so the id becomes the value.
		 */
		private TicketType(String label, String id) {
			type = ValueWithLabel.create(id, label);
		}

		public ValueWithLabel get() {
			return type;
		}
	}

	@Blocking
	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {

		// Only the presence of the property is checked, not its Boolean value.
		if (field.hasProperty(ZendeskTicketField.PROPERTY_DEACTIVATED)) {
			// A deactivated field only offers the incident type
			return Collections.singletonList(TicketType.INCIDENT.get());
		}

		// The order question, incident, problem, task differs from the enum's declaration order
		// and is kept because ordering is none. A mutable list is returned.
		return new ArrayList<>(Arrays.asList(TicketType.QUESTION.get(), TicketType.INCIDENT.get(),
				TicketType.PROBLEM.get(), TicketType.TASK.get()));

	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}
}
