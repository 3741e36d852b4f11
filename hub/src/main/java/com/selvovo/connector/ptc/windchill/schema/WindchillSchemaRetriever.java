/*
 * Builds the schema field list for the artifact type chosen in a scope. A static entry point
 * creates a one-shot retriever with a creation flag. The retriever reads the scope's type, fetches
 * that type's properties through a DescribeTypes SOAP call, and appends the converted properties
 * after a fixed set of basic fields. The flag decides which properties are dropped, whether
 * product is required or read-only, and whether identifier fields appear.
 */
package com.selvovo.connector.ptc.windchill.schema;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.WindchillTypes;
import com.selvovo.connector.ptc.windchill.convert.fields.WindchillFieldConverter;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillDescribeTypesRequest;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillDescribeTypesResponse;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Retrieves fields provided by the SOAP interface to populate the artifact schema.
 */
public class WindchillSchemaRetriever {

	/**
	 * Public names of common server properties; several also appear in the creation exclusion set.
	 */
	public static final String NAME = "name";
	public static final String NUMBER = "number";
	public static final String LAST_MODIFIED = "thePersistInfo.modifyStamp";
	public static final String CREATED = "thePersistInfo.createStamp";
	public static final String UPDATED = "thePersistInfo.updateStamp";
	public static final String UPDATE_COUNT = "thePersistInfo.updateCount";
	public static final String MARK_FOR_DELETE = "thePersistInfo.markForDelete";
	public static final String STATE = "state.state";
	public static final String STATE_AT_GATE = "state.atGate";
	public static final String CHECKOUT_STATE = "checkoutInfo.state";
	public static final String INHERITED_DOMAIN = "inheritedDomain";
	public static final String ITERATION_INFO_BRANCH_ID = "iterationInfo.branchId";
	public static final String ITERATION_INFO_LATEST = "iterationInfo.latest";
	public static final String ITERATION_INFO_STATE = "iterationInfo.state";
	public static final String VERSION_LEVEL = "versionInfo.identifier.versionLevel";
	public static final String DEFAULT_CABINET_REF = "containerInfo.defaultCabinetRef";

	public static final FieldPropertyKey<String> OPTION_TYPE_ID = FieldPropertyKey.stringProperty("typeId");

	/**
	 * Property names left out of the creation schema, mostly persistence, iteration, lifecycle and
	 * audit attributes. Matching is by exact name, so any property not listed here stays in.
	 */
	private static final Set<String> EXCLUDE_FROM_CREATION = ImmutableSet.of(CHECKOUT_STATE, "collapsible",
			"flexible", "hasHangingChange", "hasResultingChange", INHERITED_DOMAIN, "interopInfo.state",
			ITERATION_INFO_BRANCH_ID, ITERATION_INFO_LATEST, "iterationInfo.note", "thePersistInfo.modifyStamp",
			"lock.note", NUMBER, "pdmCheckoutVersion", STATE_AT_GATE, STATE, "teamTemplate.name",
			"theBusinessDecisionAudit.oldValue", "theBusinessDecisionAudit.newValue",
			"theConfirmationAudit.newValue", "theConfirmationAudit.oldValue", "theConfirmationAudit.newValue",
			"theConfirmationAudit.oldValue", "thePersistInfo.createStamp", "thePersistInfo.markForDelete",
			"thePersistInfo.updateStamp", "translationInfo.authoringLanguage", "type", "thePersistInfo.updateCount",
			"validateUsage", VERSION_LEVEL, "versionInfo.identifier.versionSortId");

	/**
	 * All fields are fixed per instance, and each retriever serves a single request.
	 */
	private final SoapClient client;

	private final ValueWithLabel type;

	private final ArtifactSchemaScope scope;

	private final ArtifactService service;

	private final boolean isCreation;

	/**
	 * Creation mode drops excluded properties, makes product required and leaves out identifier,
	 * location and revision fields.
	 */
	public static List<Field<?>> getCreationSchemaFields(SoapClient client, ArtifactSchemaScope scope,
			ArtifactService service) {
		return new WindchillSchemaRetriever(client, scope, service, true).fetchSchemaFields();
	}

	public static List<Field<?>> getSchemaFields(SoapClient client, ArtifactSchemaScope scope, ArtifactService service) {
		return new WindchillSchemaRetriever(client, scope, service, false).fetchSchemaFields();
	}

	private WindchillSchemaRetriever(SoapClient client, ArtifactSchemaScope scope, ArtifactService service,
			boolean isCreation) {
		this.client = client;
		this.scope = scope;
		// The scope's type is read once and drives the SOAP request, the parent-folder checks and
		// every field conversion.
		this.type = scope.getAttributeChecked(ArtifactFields.TYPE);
		this.service = service;
		this.isCreation = isCreation;
	}

	public List<Field<?>> fetchSchemaFields() {
		// Retrieve the field descriptions from the API
		String typeId = type.getId();
		// The request names only this one type id, and getBody() yields the parsed response.
		WindchillDescribeTypesResponse response = client
				.createCall()
				.soapAction("urn:ie-soap:com.ptc.windchill.ws!DescribeTypes")
				.execute(WindchillDescribeTypesResponse.class,
						new WindchillDescribeTypesRequest(Collections.singletonList(typeId))).getBody();

		// Only one type id was requested, so exactly one property list must come back. Zero lists
		// or several lists throw IllegalStateException before any field is built.
		Preconditions
				.checkState(
						response.getPropertiesList().size() == 1,
						"Expected exactly one result when retrieving field descriptions for type id %s",
						typeId);

		// Basic fields come first, followed by converted server properties in the order the server
		// listed them.
		List<Field<?>> fields = new ArrayList<>();
		addBasicFields(fields);
		List<WindchillFieldDescription> filteredProperties = filterProperties(response.getPropertiesList().get(0)
				.getProperties());
		fields.addAll(convertWindchillFields(filteredProperties));
		return fields;
	}

	private void addBasicFields(List<Field<?>> fields) {
		// Type is the first field in every schema, required and read-only.
		fields.add(WindchillFieldBuilders.type().create());

		// Only folders, parts and requirements get a parent field, whose allowed targets come from
		// listing the scope's type options.
		if (canHaveParentFolder()) {
			List<String> containerTypeIds = getContainerTypeIds();
			fields.add(WindchillFieldBuilders.parent(containerTypeIds).create());
		}

		// Existing artifacts show product read-only alongside the identifiers. Creation instead
		// adds product as a required, writable field, which the parent link depends on.
		if (!isCreation) {
			addNonCreationFields(fields);
		} else {
			fields.add(WindchillFieldBuilders.product().required().create());
		}
	}

	private boolean canHaveParentFolder() {
		// These are substring checks, so any type id that contains the folder, part or requirement
		// base id qualifies.
		return type.getId().contains(WindchillTypes.FOLDER.getTypeId())
				|| type.getId().contains(WindchillTypes.PART.getTypeId())
				|| type.getId().contains(WindchillTypes.REQUIREMENT.getTypeId());
	}

	private void addNonCreationFields(List<Field<?>> fields) {
		// Only folder types also get a formatted ID field, placed before the product field.
		if (type.getId().contains(WindchillTypes.FOLDER.getTypeId())) {
			fields.add(WindchillFieldBuilders.folderFormattedId().create());
		}
		fields.add(WindchillFieldBuilders.product().readOnly().create());
		fields.add(WindchillFieldBuilders.ufid().create());
		fields.add(WindchillFieldBuilders.localId().create());
		fields.add(WindchillFieldBuilders.location().create());
		fields.add(WindchillFieldBuilders.revision().create());
	}

	private List<String> getContainerTypeIds() {
		List<String> containerTypeIds = new ArrayList<>();
		// Lists every option of the scope's type field and keeps the ids tagged as container
		// types. With options A tagged and B untagged, the result is [A's id]; with none tagged,
		// it is empty.
		Options allTypes = service.listOptions(scope, WindchillArtifactSchemaScope.TYPE);
		for (ValueWithLabel potentialContainerType : allTypes.toList()) {
			if (potentialContainerType.getTags().contains(StandardOptionTags.CONTAINER_TYPE)) {
				containerTypeIds.add(potentialContainerType.getId());
			}
		}
		return containerTypeIds;
	}

	private List<WindchillFieldDescription> filterProperties(List<WindchillFieldDescription> properties) {
		// Creation mode removes excluded names; full mode returns the server list unchanged.
		if (isCreation) {
			return properties.stream().filter(p -> !EXCLUDE_FROM_CREATION.contains(p.getName()))
					.collect(Collectors.toList());
		} else {
			return properties;
		}
	}

	private List<Field<?>> convertWindchillFields(List<WindchillFieldDescription> fieldDescriptions) {
		List<Field<?>> fields = new ArrayList<>();
		for (WindchillFieldDescription fieldDescription : fieldDescriptions) {
			// The converter may return null for a property it cannot map. Such properties are
			// skipped, so the result can be shorter than the input.
			Field<?> field = WindchillFieldConverter.convert(fieldDescription, isCreation, type);
			if (field != null) {
				fields.add(field);
			}
		}
		return fields;
	}
}
