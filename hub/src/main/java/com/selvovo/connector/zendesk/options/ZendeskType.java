/*
 * Names the three entity types this connector handles and maps an entity to one of them by the
 * name stored as its TYPE attribute id. The static predicates and getEndpointName all go through
 * from, and toValueWithLabel tags Organization and User as internal types while Ticket gets a
 * plain option.
 */
package com.selvovo.connector.zendesk.options;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.Locale;

public enum ZendeskType implements ValueWithLabels.ToValueWithLabel {
	Ticket, Organization, User;

	private static ZendeskType from(Entity entity) {
		// Enum valueOf is exact and case-sensitive, so an id other than Ticket, Organization or
		// User throws IllegalArgumentException.
		return valueOf(entity.getAttributeChecked(ArtifactFields.TYPE).getId());
	}

	@Override
	public ValueWithLabel toValueWithLabel() {
		return isInternal()
				? ValueWithLabel.builder().id(name()).label(name()).tag(StandardOptionTags.INTERNAL_TYPE).create()
				: ValueWithLabel.create(name());
	}

	private boolean isInternal() {
		return Organization.name().equals(name()) || User.name().equals(name());
	}

	public static boolean isTicket(Entity entity) {
		return Ticket.equals(from(entity));
	}

	public static boolean isOrganization(Entity entity) {
		return Organization.equals(from(entity));
	}

	public static boolean isUser(Entity entity) {
		return User.equals(from(entity));
	}

	public static String getEndpointName(Entity entity) {
		// Lower-cases the constant and adds a plural s, so Organization becomes organizations;
		// Locale.ENGLISH keeps this independent of the default locale.
		return from(entity).name().toLowerCase(Locale.ENGLISH) + "s";
	}

}
