/*
 * Builds a Remedy REST entry from an artifact's changed fields. Subclasses supply the delta whose
 * changed fields are walked and the entity from which values and the artifact type are read.
 * toModel filters the fields through shouldConvert and hands each one to convertAndSetAttribute.
 * That method takes the first matching special case in a fixed order: work order customer, task
 * parent, support groups, work order contact, site and change vendor group. Otherwise it writes
 * the converted string under the field's REST name. Several special cases write more than one REST
 * attribute or retrieve people or the parent artifact through the service.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityDelta;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConversion;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyArtifactConversionHelper;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldBuilders;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.schema.RemedyPersonSchema;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a representation of an Artifact in the Artifact API into the REST model used to interact with REST service
 * for Remedy. This could be an entity (for entity creation) or an entity delta (for edits) or a transition delta (for
 * status changes).
 * 
 */
public abstract class RemedyToModelConverter {

	/**
	 * Turns an entity field value into the String written in the default branch.
	 */
	private final ToModelValueConversion conversion;
	/**
	 * Retrieves persons and, through the parent converter, the task parent artifact.
	 */
	private final ArtifactService service;

	protected RemedyToModelConverter(ToModelValueConversion conversion, ArtifactService service) {
		this.conversion = conversion;
		this.service = service;
	}

	/**
	 * convert the object represented by this convert into a REST model object,
	 * 
	 * @return the REST model object that represents the object this converter was set up with.
	 */
	public RemedyRestEntry toModel() {
		// Each call starts from an empty entry, so only changed fields, and the extra attributes
		// their special cases add, appear in the request.
		RemedyRestEntry restEntry = new RemedyRestEntry();
		getEntityDelta().getChangedFields().stream().filter(this::shouldConvert)
				.forEach(field -> convertAndSetAttribute(field, restEntry));
		return restEntry;
	}

	/**
	 * This method determines if a field in the changed fields should be converted to a REST field. Only writable fields
	 * with a known REST mapping are converted.
	 */
	protected boolean shouldConvert(final Field<?> field) {
		// Read-only fields are dropped even when mapped; customer and task parent fields pass
		// without a REST name because their branches write fixed attribute names.
		return !field.isReadOnly()
				&& (hasRestFieldName(field) || isWorkOrderCustomerField(field) || isTaskParentLinkField(field));
	}

	private boolean hasRestFieldName(Field<?> field) {
		// Either a create-time REST name or a plain REST field name counts as a mapping.
		return hasRestFieldNameForCreation(field)
				|| field.hasProperty(RemedyFieldProperties.REMEDY_FIELD_NAME);
	}

	/**
	 * The first matching test wins. For example, a work order field named "Support Group Name"
	 * that also carries the support group ID property takes the manager branch, which writes the
	 * fixed "Support Group ID" and "Support Group Name" attributes, not the names from the
	 * property.
	 */
	private void convertAndSetAttribute(Field<?> field, RemedyRestEntry restEntry) {
		if (isWorkOrderCustomerField(field)) {
			convertWorkOrderCustomerFieldOnto(restEntry);
		} else if (isTaskParentLinkField(field)) {
			convertParentLinkField(restEntry);
		} else if (isWorkOrderManagerSupportGroupField(field)) {
			convertManagerSupportGroupField(restEntry, field);
		} else if (isSupportGroupField(field)) {
			convertSupportGroupField(restEntry, field);
		} else if (isWorkOrderContactField(field)) {
			convertWorkOrderContactField(restEntry);
		} else if (isSiteField(field)) {
			convertSiteField(restEntry, field);
		} else if (isChangeVendorGroupNameField(field)) {
			convertChangeVendorGroupNameField(restEntry, field);
		} else {
			// Default branch: the value is converted to a String under the name chosen by
			// getRestFieldName, and person fields with a linked display-name field also get that
			// name written.
			restEntry.setAttribute(getRestFieldName(field), conversion.convertValueOf(field).to(String.class));
			if (isPersonFieldWithAssociatedDisplayNameField(field)) {
				convertPersonFieldDisplayNameOnto(field, restEntry);
			}
		}
	}

	/**
	 * Both the type and the helper must match, so on other artifact types a customer field falls
	 * through to the ordinary branches.
	 */
	private boolean isWorkOrderCustomerField(Field<?> field) {
		return (RemedyArtifactType.isWorkOrder(getType()) && RemedyArtifactConversionHelper
				.isWorkOrderCustomerField(field));
	}

	private void convertWorkOrderCustomerFieldOnto(RemedyRestEntry restEntry) {
		// All three customer attributes come from the retrieved person through checked getters.
		Person customer = getCustomer();
		restEntry.setAttribute("Customer First Name",
				customer.getAttributeChecked(RemedyPersonSchema.FIRST_NAME));
		restEntry.setAttribute("Customer Last Name",
				customer.getAttributeChecked(RemedyPersonSchema.LAST_NAME));
		restEntry.setAttribute("Customer Person ID",
				customer.getAttributeChecked(RemedyPersonSchema.INTERNAL_ID));
	}

	private Person getCustomer() {
		// Unlike the contact field, there is no null branch, so the customer must be set.
		PersonHandle handle = getEntity().getAttributeChecked(RemedyArtifactFields.CUSTOMER);
		return service.retrievePerson(handle);
	}

	private boolean isTaskParentLinkField(Field<?> field) {
		return RemedyArtifactType.isTask(getType())
				&& RemedyArtifactConversionHelper.isTaskParentLinkField(field);
	}

	private void convertParentLinkField(RemedyRestEntry restEntry) {
		// A new parent converter is created per call, sharing this converter's service and entity.
		RemedyTaskParentToModelConverter parentConverter = new RemedyTaskParentToModelConverter(service, getEntity());
		parentConverter.convertParentLinkFieldOnto(restEntry);
	}

	private boolean isWorkOrderManagerSupportGroupField(Field<?> field) {
		// Matched only by REST field name, and only on work orders.
		return RemedyArtifactType.isWorkOrder(getType()) && "Support Group Name".equals(getFieldName(field));
	}

	private void convertManagerSupportGroupField(RemedyRestEntry restEntry, Field<?> field) {
		// Only a ValueWithLabel writes anything; null and other values leave the entry without
		// these attributes.
		Object group = getEntity().getAttribute(field);
		if (group instanceof ValueWithLabel) {
			restEntry.setAttribute("Support Group ID", ((ValueWithLabel) group).getId());
			restEntry.setAttribute("Support Group Name", RemedyRestValueWithLabelConverter
					.getRestOptionValue((ValueWithLabel) group));
		}
	}

	private boolean isSupportGroupField(Field<?> field) {
		// Applies to any artifact type; the property names the REST attribute that receives the
		// group ID.
		return field.hasProperty(RemedyFieldProperties.REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME);
	}

	private ValueWithLabel getType() {
		// Read on every type test; the entity must have a type, because the checked getter is
		// used.
		return getEntity().getAttributeChecked(ArtifactFields.TYPE);
	}

	@Nullable
	private String getFieldName(Field<?> field) {
		return field.getProperty(RemedyFieldProperties.REMEDY_FIELD_NAME);
	}

	private void convertSupportGroupField(RemedyRestEntry restEntry, Field<?> field) {
		// A ValueWithLabel writes its ID under the property-named ID attribute and its option
		// value under the REST field name. Null clears only the name attribute, and any other
		// value writes nothing.
		Object group = getEntity().getAttribute(field);
		if (group instanceof ValueWithLabel) {
			restEntry
					.setAttribute(
							field
									.getPropertyChecked(RemedyFieldProperties.REMEDY_REST_SUPPORT_GROUP_ID_FIELD_NAME),
							((ValueWithLabel) group).getId());
			restEntry.setAttribute(field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME),
					RemedyRestValueWithLabelConverter.getRestOptionValue((ValueWithLabel) group));
		} else if (group == null) {
			// unassigned.
			restEntry.setAttribute(field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME), null);
		}
	}

	private boolean isWorkOrderContactField(Field<?> field) {
		return RemedyArtifactType.isWorkOrder(getType())
				&& RemedyFieldBuilders.WORK_ORDER_CONTACT.equals(field.getFieldTemplate());
	}

	private void convertWorkOrderContactField(RemedyRestEntry restEntry) {
		// When unset, seven contact attributes are cleared to null. When set, only the person ID
		// and the first and last names are filled from the retrieved person.
		PersonHandle contact = getEntity().getAttribute(RemedyFieldBuilders.WORK_ORDER_CONTACT);
		if (contact == null) {
			// unassigned.
			restEntry.setAttribute("Requested By Person ID", null);
			restEntry.setAttribute("First Name", null);
			restEntry.setAttribute("Last Name", null);
			restEntry.setAttribute("Phone Number", null);
			restEntry.setAttribute("Requestor_By_ID", null);
			restEntry.setAttribute("Person ID", null);
			restEntry.setAttribute("Internet E-mail", null);
		} else {
			Person fullContact = service.retrievePerson(contact);
			restEntry.setAttribute("Requested By Person ID",
					fullContact.getAttributeChecked(RemedyPersonSchema.INTERNAL_ID));
			restEntry.setAttribute("First Name",
					fullContact.getAttribute(RemedyPersonSchema.FIRST_NAME));
			restEntry.setAttribute("Last Name", fullContact.getAttribute(RemedyPersonSchema.LAST_NAME));
		}
	}

	private boolean isSiteField(Field<?> field) {
		// Matched by the REST name "Site" on any artifact type.
		return "Site".equals(field.getProperty(RemedyFieldProperties.REMEDY_FIELD_NAME));
	}

	private boolean isChangeVendorGroupNameField(Field<?> field) {
		return RemedyArtifactType.isChange(getType())
				&& "Vendor Group".equals(field.getProperty(RemedyFieldProperties.REMEDY_FIELD_NAME));
	}

	private void convertSiteField(RemedyRestEntry restEntry, Field<?> field) {
		// A ValueWithLabel writes its option value, and null clears only the name attribute; other
		// values write nothing.
		Object site = getEntity().getAttribute(field);
		if (site instanceof ValueWithLabel) {
			ValueWithLabel siteVwl = (ValueWithLabel) site;
			restEntry.setAttribute(field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME),
					RemedyRestValueWithLabelConverter.getRestOptionValue(siteVwl));
			// Only incidents, problems and changes also get "Site ID". The label's "Site ID"
			// property wins over its ID; a site with ID "S1" and no such property writes "S1".
			if (isSiteIdRequired()) {
				String siteId = siteVwl.hasProperty("Site ID") ? siteVwl
						.getProperty("Site ID") : siteVwl.getId();
				restEntry.setAttribute("Site ID", siteId);
			}
		} else if (site == null) {
			// unassigned.
			restEntry.setAttribute(field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME), null);
		}
	}

	private boolean isSiteIdRequired() {
		return RemedyArtifactType.isIncident(getType())
				|| RemedyArtifactType.isProblem(getType())
				|| RemedyArtifactType.isChange(getType());
	}

	private void convertChangeVendorGroupNameField(RemedyRestEntry restEntry, Field<?> field) {
		// Only a ValueWithLabel writes anything: the option value under the REST name and its ID
		// under "Vendor Group ID".
		Object group = getEntity().getAttribute(field);
		if (group instanceof ValueWithLabel) {
			restEntry.setAttribute(field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME),
					RemedyRestValueWithLabelConverter.getRestOptionValue((ValueWithLabel) group));
			restEntry.setAttribute("Vendor Group ID", ((ValueWithLabel) group).getId());
		}
	}

	/**
	 * Priority: create-time name first, then the base-form name for a task's "Assignee Company",
	 * then the plain REST name. A task field named "Assignee Company" with no create-time name
	 * therefore uses REMEDY_FIELD_NAME_BASE_FORM.
	 */
	protected String getRestFieldName(Field<?> field) {
		if (hasRestFieldNameForCreation(field)) {
			return field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME_CREATE);
		} else if (hasDifferentBaseFormName(field)) {
			return field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME_BASE_FORM);
		} else {
			return field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_NAME);
		}
	}

	private boolean hasRestFieldNameForCreation(Field<?> field) {
		return field.hasProperty(RemedyFieldProperties.REMEDY_FIELD_NAME_CREATE);
	}

	private boolean hasDifferentBaseFormName(Field<?> field) {
		return RemedyArtifactType.isTask(getType())
				&& "Assignee Company".equals(field
						.getProperty(RemedyFieldProperties.REMEDY_FIELD_NAME));
	}

	private boolean isPersonFieldWithAssociatedDisplayNameField(Field<?> field) {
		return isPersonField(field)
				&& RemedyFieldProperties.hasAssociatedPersonNameField(field);
	}

	private boolean isPersonField(Field<?> field) {
		// Exact class equality, so only fields declared as PersonHandle match and the cast below
		// holds.
		return field.getType().equals(PersonHandle.class);
	}

	private void convertPersonFieldDisplayNameOnto(Field<?> field, RemedyRestEntry restEntry) {
		PersonHandle handle = (PersonHandle) getEntity().getAttribute(field);
		restEntry.setAttribute(
				field.getPropertyChecked(RemedyFieldProperties.PERSON_NAME_REST_FIELD),
				toRemedyDisplayNameValue(handle));
	}

	@Nullable
	private String toRemedyDisplayNameValue(@Nullable PersonHandle handle) {
		// An unset person writes null, clearing the display-name attribute rather than triggering
		// a lookup.
		if (handle == null) {
			return null;
		}
		Person person = service.retrievePerson(handle);
		return person.getDisplayName();
	}

	/**
	 * Supplies the changed fields that toModel walks.
	 */
	protected abstract EntityDelta<?> getEntityDelta();

	/**
	 * Supplies the values and type read by every branch; it must describe the same artifact as the
	 * delta.
	 */
	protected abstract Entity getEntity();

}
