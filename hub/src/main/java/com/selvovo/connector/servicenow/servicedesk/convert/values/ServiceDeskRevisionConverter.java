/*
 * Derives a composite revision for a service-desk record from the record's update markers, so a
 * change in any marker changes what the revision is built from.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.servicenow.servicedesk.model.JournalEntry;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskAttachment;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskRevision;

import org.eclipse.jdt.annotation.Nullable;

class ServiceDeskRevisionConverter implements ToEntityValueConverter<ServiceDeskRevision, Revision> {

	@Override
	@Nullable
	public Revision toEntityValue(Entity entity, Field<Revision> field, ServiceDeskRevision value) {
		return convert(value);
	}

	/**
	 * Values are added in a fixed order: each attachment's updated-on time, then each comment's
	 * created date, then the modification count. Example: a record with 2 attachments and 3
	 * comments adds 6 values, and one new comment adds a seventh even if the modification count is
	 * unchanged.
	 */
	Revision convert(ServiceDeskRevision value) {
		/*
		 * The way this works is we use all updates to determine the revision.
		 */
		CompositeRevisionBuilder hasher = Revision.composite();
		for (ServiceDeskAttachment attachment : value.getAttachments()) {
			hasher.add(attachment.getUpdatedOn());
		}
		for (JournalEntry journalEntry : value.getComments()) {
			hasher.add(journalEntry.getCreatedDate());
		}
		hasher.add(value.getModCount());
		return hasher.create();
	}
}
