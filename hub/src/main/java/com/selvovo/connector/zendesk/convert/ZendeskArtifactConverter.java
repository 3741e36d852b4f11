package com.selvovo.connector.zendesk.convert;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.artifact.ArtifactFieldProfile;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.zendesk.model.ZendeskTicket;
import com.selvovo.connector.zendesk.model.ZendeskTicketField;
import com.selvovo.connector.zendesk.model.ZendeskUser;
import com.selvovo.connector.zendesk.schema.ZendeskFields;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Converts a ZendeskTicket into a Artifact
 */
public class ZendeskArtifactConverter {

	private final List<Field<?>> fields;
	private final Map<Long, ZendeskUser> users;
	private final ZendeskTicket ticket;
	private final ArtifactWorkingCopy workingCopy;
	private final ArtifactRepository repository;
	private final ToEntityValueConversion conversion;

	/**
	 * @param zendeskTicket
	 *            ticket to convert to an artifact
	 * @param repo
	 *            connector repository
	 * @param usersIn
	 *            users by id to use when converting
	 * @param workingCopyConversion
	 *            factory for converting Java objects into values suitable for the artifact working copy
	 */
	public ZendeskArtifactConverter(ArtifactWorkingCopy workingCopy, ZendeskTicket zendeskTicket,
			ArtifactRepository repo, Map<Long, ZendeskUser> usersIn, ToEntityValueConversion workingCopyConversion) {
		this.workingCopy = workingCopy;
		this.ticket = zendeskTicket;
		this.repository = repo;
		this.users = usersIn;
		this.conversion = workingCopyConversion;

		List<Field<?>> filterFields = new ArrayList<Field<?>>();
		filterFields.addAll(workingCopy.getSchema().getFields());
		filterFields.remove(ZendeskFields.ID);
		filterFields.remove(ZendeskFields.COMMENTS);
		filterFields.remove(ZendeskFields.ATTACHMENTS);
		// The ID, comment and attachment fields are dropped here because convert() never writes
		// them; they are left to the comment converter or the caller.
		fields = ImmutableList.copyOf(filterFields);
	}

	/**
	 * Convert the given ZendeskTicket into an Artifact
	 * 
	 * @return An Artifact representative of the Zendesk ticket
	 */
	public ArtifactWorkingCopy convert(final ArtifactFieldProfile fieldProfile) {

		// Used to extract both built-in fields and custom fields. Take the data from
		// the field and extract the value to populate the targetField with.
		for (final Field<?> targetField : fields) {
			if (fieldProfile.shouldRetrieve(targetField)) {

				Object fieldValue = null;
				// is this a custom field?
				if (targetField.hasProperty(ZendeskTicketField.PROPERTY_CUSTOM_FIELD)) {
					// Custom field identities must be numeric ticket field ids, or Long.parseLong
					// throws NumberFormatException.
					fieldValue = ticket.getCustomFieldValue(Long.parseLong(targetField.getIdentity()));
				} else if (targetField.getType().isAssignableFrom(PersonHandle.class)) {
					// A user id missing from the users map gives null here, and that null is still
					// passed on to the conversion.
					ZendeskUser user = users.get(ticket.getFieldValue(targetField.getIdentity()));
					conversion.convert(user).as(ZendeskUser.class).applyTo(targetField);
				} else if (targetField.isMultiValue() && targetField.getComponentType() == PersonHandle.class) {
					List<ZendeskUser> usersValue = getMultiFieldUsers(targetField);
					// The list keeps one entry per id, in ticket order, including nulls for ids
					// that have no user in the map.
					conversion.convert(usersValue).asListOf(ZendeskUser.class).applyTo(targetField);
				} else if (targetField.equals(ZendeskFields.LOCATION)) {
					fieldValue = getURL();
				} else if (targetField.equals(ZendeskFields.TAGS)) {
					// Tags go straight to the conversion, with no null check, instead of through
					// the generic fieldValue path below.
					conversion.convert(ticket.getFieldValue(targetField.getIdentity())).applyTo(targetField);
				} else {
					// Normal (non-custom)
					fieldValue = ticket.getFieldValue(targetField.getIdentity());
				}
				// Only the custom, location and default branches set fieldValue; the person and
				// tag branches apply their value themselves, and a null value leaves the field
				// unset.
				if (fieldValue != null) {
					conversion.convert(fieldValue).applyTo(targetField);
				}
			}
		}

		return workingCopy;
	}

	private List<ZendeskUser> getMultiFieldUsers(Field<?> targetField) {
		List<ZendeskUser> usersValue = new ArrayList<ZendeskUser>();
		Object fieldValue = ticket.getFieldValue(targetField.getIdentity());
		// A value that is not a List, including null, gives an empty list rather than an error.
		if (fieldValue instanceof List<?>) {
			List<?> userIds = (List<?>) fieldValue;
			for (Object userIdObject : userIds) {
				usersValue.add(users.get(userIdObject));
			}
		}
		return usersValue;
	}

	private URI getURL() {
		return URI.create(UriUtil.replaceUriVariables("{repo:unencoded}/agent/#/tickets/{id}", new Object[] {
				repository.getNormalizedLocation(), ticket.getId() }));
	}
}
