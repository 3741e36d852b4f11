/*
 * Maps each supported ticket type to the SOAP settings needed to work with it: service names,
 * request and response classes with a soap action for each operation, method names, the status
 * field, the initial status and extra schema fields. Each enum constant is configured once, when
 * the enum is initialised, through a fluent builder that the constant then keeps. The public
 * accessors read straight from that builder, so there is no separate copy of the values. Callers
 * resolve a constant from an entity's type attribute with getType, then ask it for the support
 * object of the operation they need, such as querying() or workInfoCreation().
 */
package com.selvovo.connector.bmc.remedy.type;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.AbstractQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeCreateRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeModifyRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeQueryRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeWorkInfoCreateRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeWorkInfoCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeWorkInfoQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeWorkInfoQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeWorkInfoQueryRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ChangeWorkInfoQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentCreateRequest;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentModifyRequest;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentQueryRequest;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentWorkInfoCreateRequest;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentWorkInfoCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentWorkInfoQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentWorkInfoQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentWorkInfoQueryRequest;
import com.selvovo.connector.bmc.remedy.model.soap.IncidentWorkInfoQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemCreateRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemModifyRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemQueryRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemWorkInfoCreateRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemWorkInfoCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemWorkInfoQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemWorkInfoQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemWorkInfoQueryRequest;
import com.selvovo.connector.bmc.remedy.model.soap.ProblemWorkInfoQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderCreateRequest;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderModifyRequest;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderQueryRequest;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderQueryResponse;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderWorkInfoCreateRequest;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderWorkInfoCreateResponse;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderWorkInfoQueryListRequest;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderWorkInfoQueryListResponse;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderWorkInfoQueryRequest;
import com.selvovo.connector.bmc.remedy.model.soap.WorkOrderWorkInfoQueryResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.NonNullByDefault;

/**
 * Describes the ticket types for which SOAP support is defined.
 */
@NonNullByDefault(false)
public enum RemedySoapType {
	/**
	 * Only this constant overrides the status field id, so statusFieldId() returns
	 * "Investigation_Status" here; it is also the only one whose creation action keyword is not
	 * "CREATE". Each soap action has the form urn:<service>/<operation>, where the service is the
	 * one given to soapService, soapCreationService or soapWorkInfoService. Its prefix therefore
	 * equals what soapNs(), soapCreationNs() or soapWorkInfoNs() returns.
	 */
	PROBLEM(new RemedySoapTypeBuilder().name("Problem") //
			.modificationTaskId("Problem_Investigation_ID") //
			.soapService("Tasktop_ProblemInterface_WS") //
			.soapCreationService("Tasktop_ProblemInterface_Create_WS") //
			.soapWorkInfoService("Tasktop_Problem_WorkInfo_WS") //
			.creationActionKeyword("PROBLEM") //
			.statusFieldId("Investigation_Status") //
			.initialStatus("Draft") //
			.querying(ProblemQueryRequest.class, ProblemQueryResponse.class, //
					"urn:Tasktop_ProblemInterface_WS/Problem_Query_Service") //
			.creation(ProblemCreateRequest.class, ProblemCreateResponse.class, //
					"urn:Tasktop_ProblemInterface_Create_WS/Problem_Submit_Service") //
			.modification(ProblemModifyRequest.class, //
					"urn:Tasktop_ProblemInterface_WS/Problem_Modify_Service") //
			.listQuerying( //
					ProblemQueryListRequest.class, //
					ProblemQueryListResponse.class, //
					"urn:Tasktop_ProblemInterface_WS/Problem_QueryList_Service") //
			.workInfoListQuerying( //
					ProblemWorkInfoQueryListRequest.class, //
					ProblemWorkInfoQueryListResponse.class, //
					"urn:Tasktop_Problem_WorkInfo_WS/Problem_WorkInfo_QueryList") //
			.workInfoQuerying(ProblemWorkInfoQueryRequest.class, //
					ProblemWorkInfoQueryResponse.class, //
					"urn:Tasktop_Problem_WorkInfo_WS/Problem_WorkInfo_Query") //
			.workInfoCreation(ProblemWorkInfoCreateRequest.class, //
					ProblemWorkInfoCreateResponse.class, //
					"urn:Tasktop_Problem_WorkInfo_WS/Problem_WorkInfo_Create") //
			.creationServiceMethod("Problem_Submit_Service") //
			.retrievalResponseMethod("Problem_Query_ServiceResponse") //
			.modificationServiceMethod("Problem_Modify_Service")) //
	, //
	/**
	 * getType compares this name with the id of a type value, so it must match that id exactly,
	 * case included. creationServiceMethod and modificationServiceMethod repeat the operation part
	 * of the creation and modification soap actions, and retrievalResponseMethod is the query
	 * operation with "Response" appended. Each is a separate literal, so changing an action leaves
	 * these strings as they were.
	 */
	INCIDENT(new RemedySoapTypeBuilder().name("Incident") //
			.modificationTaskId("Incident_Number") //
			.soapService("Tasktop_IncidentInterface_WS") //
			.soapCreationService("Tasktop_IncidentInterface_Create_WS") //
			.soapWorkInfoService("Tasktop_Incident_WorkInfo_WS") //
			.creationActionKeyword("CREATE") //
			.initialStatus("New") //
			.querying(IncidentQueryRequest.class, IncidentQueryResponse.class, //
					"urn:Tasktop_IncidentInterface_WS/HelpDesk_Query_Service") //
			.creation(IncidentCreateRequest.class, IncidentCreateResponse.class, //
					"urn:Tasktop_IncidentInterface_Create_WS/HelpDesk_Submit_Service") //
			.modification(IncidentModifyRequest.class, //
					"urn:Tasktop_IncidentInterface_WS/HelpDesk_Modify_Service") //
			.listQuerying( //
					IncidentQueryListRequest.class, //
					IncidentQueryListResponse.class, //
					"urn:Tasktop_IncidentInterface_WS/HelpDesk_QueryList_Service") //
			.workInfoListQuerying( //
					IncidentWorkInfoQueryListRequest.class, //
					IncidentWorkInfoQueryListResponse.class, //
					"urn:Tasktop_Incident_WorkInfo_WS/Incident_WorkInfo_QueryList") //
			.workInfoQuerying(IncidentWorkInfoQueryRequest.class, //
					IncidentWorkInfoQueryResponse.class, //
					"urn:Tasktop_Incident_WorkInfo_WS/Incident_WorkInfo_Query") //
			.workInfoCreation(IncidentWorkInfoCreateRequest.class, //
					IncidentWorkInfoCreateResponse.class, //
					"urn:Tasktop_Incident_WorkInfo_WS/Incident_WorkInfo_Create") //
			.creationServiceMethod("HelpDesk_Submit_Service") //
			.retrievalResponseMethod("HelpDesk_Query_ServiceResponse") //
			.modificationServiceMethod("HelpDesk_Modify_Service")), //
	/**
	 * Leaves statusFieldId and both schema field lists unset, so it gets "Status" and two empty
	 * lists from the builder defaults; its initial status "Draft" is the same as PROBLEM's.
	 */
	CHANGE(new RemedySoapTypeBuilder().name("Change") //
			.modificationTaskId("Infrastructure_Change_ID") //
			.soapService("Tasktop_ChangeInterface_WS") //
			.soapCreationService("Tasktop_ChangeInterface_Create_WS") //
			.soapWorkInfoService("Tasktop_Change_WorkInfo_WS") //
			.creationActionKeyword("CREATE") //
			.initialStatus("Draft") //
			.querying(ChangeQueryRequest.class, ChangeQueryResponse.class, //
					"urn:Tasktop_ChangeInterface_WS/Change_Query_Service") //
			.creation(ChangeCreateRequest.class, ChangeCreateResponse.class, //
					"urn:Tasktop_ChangeInterface_Create_WS/Change_Submit_Service") //
			.modification(ChangeModifyRequest.class, //
					"urn:Tasktop_ChangeInterface_WS/Change_Modify_Service") //
			.listQuerying( //
					ChangeQueryListRequest.class, //
					ChangeQueryListResponse.class, //
					"urn:Tasktop_ChangeInterface_WS/Change_QueryList_Service") //
			.workInfoListQuerying( //
					ChangeWorkInfoQueryListRequest.class, //
					ChangeWorkInfoQueryListResponse.class, //
					"urn:Tasktop_Change_WorkInfo_WS/Change_WorkInfo_QueryList") //
			.workInfoQuerying(ChangeWorkInfoQueryRequest.class, //
					ChangeWorkInfoQueryResponse.class, //
					"urn:Tasktop_Change_WorkInfo_WS/Change_WorkInfo_Query") //
			.workInfoCreation(ChangeWorkInfoCreateRequest.class, //
					ChangeWorkInfoCreateResponse.class, //
					"urn:Tasktop_Change_WorkInfo_WS/Change_WorkInfo_Create") //
			.creationServiceMethod("Change_Submit_Service") //
			.retrievalResponseMethod("Change_Query_ServiceResponse") //
			.modificationServiceMethod("Change_Modify_Service")), //
	/**
	 * The only constant with extra schema fields: schemaFields() yields
	 * RemedyArtifactFields.CUSTOMER_READONLY and PERSON_ID, while schemaCreationFields() yields
	 * CUSTOMER alone. Its name contains a space, so a type id of "Work Order" matches it and
	 * "WorkOrder" does not.
	 */
	WORK_ORDER(new RemedySoapTypeBuilder().name("Work Order") //
			.modificationTaskId("WorkOrder_ID") //
			.soapService("Tasktop_WorkOrderInterface_WS") //
			.soapCreationService("Tasktop_WorkOrderInterface_Create_WS") //
			.soapWorkInfoService("Tasktop_WorkOrder_WorkInfo_WS") //
			.creationActionKeyword("CREATE") //
			.initialStatus("Assigned") //
			.schemaFields(ImmutableList.of(RemedyArtifactFields.CUSTOMER_READONLY, RemedyArtifactFields.PERSON_ID)) //
			.schemaCreationFields(//
					ImmutableList.of(RemedyArtifactFields.CUSTOMER)) //
			.querying(WorkOrderQueryRequest.class, WorkOrderQueryResponse.class, //
					"urn:Tasktop_WorkOrderInterface_WS/WorkOrder_Query_Service") //
			.creation(WorkOrderCreateRequest.class, WorkOrderCreateResponse.class, //
					"urn:Tasktop_WorkOrderInterface_Create_WS/WorkOrder_Submit_Service") //
			.modification(WorkOrderModifyRequest.class, //
					"urn:Tasktop_WorkOrderInterface_WS/WorkOrder_Modify_Service") //
			.listQuerying( //
					WorkOrderQueryListRequest.class, //
					WorkOrderQueryListResponse.class, //
					"urn:Tasktop_WorkOrderInterface_WS/WorkOrder_QueryList_Service") //
			.workInfoListQuerying( //
					WorkOrderWorkInfoQueryListRequest.class, //
					WorkOrderWorkInfoQueryListResponse.class, //
					"urn:Tasktop_WorkOrder_WorkInfo_WS/WorkOrder_WorkInfo_QueryList") //
			.workInfoQuerying(WorkOrderWorkInfoQueryRequest.class, //
					WorkOrderWorkInfoQueryResponse.class, //
					"urn:Tasktop_WorkOrder_WorkInfo_WS/WorkOrder_WorkInfo_Query") //
			.workInfoCreation(WorkOrderWorkInfoCreateRequest.class, //
					WorkOrderWorkInfoCreateResponse.class, //
					"urn:Tasktop_WorkOrder_WorkInfo_WS/WorkOrder_WorkInfo_Create") //
			.creationServiceMethod("WorkOrder_Submit_Service") //
			.retrievalResponseMethod("WorkOrder_Query_ServiceResponse") //
			.modificationServiceMethod("WorkOrder_Modify_Service")) //
	;

	/**
	 * Collects one type's settings through chained setters, each of which assigns a field and
	 * returns the same builder. There is no build step and no check that every setter was called.
	 * The enum constant stores the builder itself and reads its fields on each access, so a setter
	 * left out for a new constant shows up as null from the matching accessor.
	 */
	private static class RemedySoapTypeBuilder {
		private String name;
		private String modificationTaskId;
		private String creationActionKeyword;
		private String soapService;
		private String soapCreationService;
		private String soapWorkInfoService;
		private String creationServiceMethod;
		private String retrievalResponseMethod;
		private String modificationServiceMethod;
		/**
		 * Default for constants that never call statusFieldId; only PROBLEM replaces it.
		 */
		private String statusFieldId = "Status";
		private String initialStatus;
		/**
		 * Both lists start empty rather than null, so callers of schemaCreationFields() and
		 * schemaFields() can iterate them for every constant; only WORK_ORDER replaces them.
		 */
		private List<Field<?>> schemaCreationFields = ImmutableList.of();
		private List<Field<?>> schemaFields = ImmutableList.of();

		/**
		 * Each support object pairs classes with a soap action and is made by the matching builder
		 * method below; calling that method a second time replaces the earlier object.
		 */
		private QuerySupport querySupport;
		private CreateSupport createSupport;
		private ModifySupport modifySupport;
		private QueryListSupport queryListSupport;
		private WorkInfoQueryListSupport workInfoQueryListSupport;
		private WorkInfoQuerySupport workInfoQuerySupport;
		private WorkInfoCreateSupport workInfoCreateSupport;

		/**
		 * Private, so builders are made only inside this enum's constant declarations.
		 */
		private RemedySoapTypeBuilder() {
		}

		private RemedySoapTypeBuilder name(String name) {
			this.name = name;
			return this;
		}

		private RemedySoapTypeBuilder modificationTaskId(String modificationTaskId) {
			this.modificationTaskId = modificationTaskId;
			return this;
		}

		private RemedySoapTypeBuilder soapService(String soapService) {
			this.soapService = soapService;
			return this;
		}

		private RemedySoapTypeBuilder soapCreationService(String soapCreationService) {
			this.soapCreationService = soapCreationService;
			return this;
		}

		private RemedySoapTypeBuilder soapWorkInfoService(String soapWorkInfoService) {
			this.soapWorkInfoService = soapWorkInfoService;
			return this;
		}

		private RemedySoapTypeBuilder creationActionKeyword(String creationActionKeyword) {
			this.creationActionKeyword = creationActionKeyword;
			return this;
		}

		private RemedySoapTypeBuilder creationServiceMethod(String creationResponseMethod) {
			this.creationServiceMethod = creationResponseMethod;
			return this;
		}

		private RemedySoapTypeBuilder retrievalResponseMethod(String retrievalResponseMethod) {
			this.retrievalResponseMethod = retrievalResponseMethod;
			return this;
		}

		private RemedySoapTypeBuilder modificationServiceMethod(String modificationResponseMethod) {
			this.modificationServiceMethod = modificationResponseMethod;
			return this;
		}

		private RemedySoapTypeBuilder statusFieldId(String statusFieldId) {
			this.statusFieldId = statusFieldId;
			return this;
		}

		private RemedySoapTypeBuilder initialStatus(String initialStatus) {
			this.initialStatus = initialStatus;
			return this;
		}

		private RemedySoapTypeBuilder schemaCreationFields(List<Field<?>> schemaCreationFields) {
			this.schemaCreationFields = schemaCreationFields;
			return this;
		}

		private RemedySoapTypeBuilder schemaFields(List<Field<?>> schemaFields) {
			this.schemaFields = schemaFields;
			return this;
		}

		/**
		 * Accepts any SoapBody subclass as the request, whereas listQuerying and
		 * workInfoListQuerying require AbstractQueryListRequest subclasses; the response class
		 * must extend AbstractQueryResponse.
		 */
		private RemedySoapTypeBuilder querying(Class<? extends SoapBody> queryRequestClass, //
				Class<? extends AbstractQueryResponse> queryResponseClass, //
				String soapAction) {
			this.querySupport = new QuerySupport(queryRequestClass, queryResponseClass, soapAction);
			return this;
		}

		private RemedySoapTypeBuilder creation(Class<? extends SoapBody> queryRequestClass, //
				Class<? extends AbstractCreateResponse> queryResponseClass, //
				String soapAction) {
			this.createSupport = new CreateSupport(queryRequestClass, queryResponseClass, soapAction);
			return this;
		}

		/**
		 * Records only a request class and a soap action; unlike the other operations,
		 * modification has no response class.
		 */
		private RemedySoapTypeBuilder modification(Class<? extends SoapBody> queryRequestClass, //
				String soapAction) {
			this.modifySupport = new ModifySupport(queryRequestClass, soapAction);
			return this;
		}

		private RemedySoapTypeBuilder listQuerying(Class<? extends AbstractQueryListRequest> queryRequestClass, //
				Class<? extends AbstractQueryListResponse<?>> queryResponseClass, //
				String soapAction) {
			this.queryListSupport = new QueryListSupport(queryRequestClass, queryResponseClass, soapAction);
			return this;
		}

		/**
		 * Takes the same bounded class types as listQuerying but stores them in a
		 * WorkInfoQueryListSupport.
		 */
		private RemedySoapTypeBuilder workInfoListQuerying(
				Class<? extends AbstractQueryListRequest> queryRequestClass, //
				Class<? extends AbstractQueryListResponse<?>> queryResponseClass, //
				String soapAction) {
			this.workInfoQueryListSupport = new WorkInfoQueryListSupport(queryRequestClass, queryResponseClass,
					soapAction);
			return this;
		}

		private RemedySoapTypeBuilder workInfoQuerying(Class<? extends SoapBody> queryRequestClass, //
				Class<? extends AbstractQueryResponse> queryResponseClass, //
				String soapAction) {
			this.workInfoQuerySupport = new WorkInfoQuerySupport(queryRequestClass, queryResponseClass, soapAction);
			return this;
		}

		/**
		 * The stored WorkInfoCreateSupport builds its request by reflection through a public
		 * constructor that takes a List, so the request class passed here needs such a
		 * constructor.
		 */
		private RemedySoapTypeBuilder workInfoCreation(Class<? extends SoapBody> queryRequestClass, //
				Class<? extends AbstractCreateResponse> queryResponseClass, //
				String soapAction) {
			this.workInfoCreateSupport = new WorkInfoCreateSupport(queryRequestClass, queryResponseClass, soapAction);
			return this;
		}

	}

	/**
	 * Reads the TYPE attribute through getAttributeChecked and hands it to the lookup below; an
	 * unknown type ends in the ConnectorException thrown there.
	 */
	public static RemedySoapType getType(Entity entity) {
		return getType(entity.getAttributeChecked(RemedyArtifactFields.TYPE));
	}

	/**
	 * Scans the constants in declaration order and returns the first whose name equals
	 * typeOpt.getId() under case-sensitive String.equals. For example, an id of "Incident" returns
	 * INCIDENT, while "incident" matches nothing and throws. A null id also matches no constant.
	 * Because the first match wins, names must stay distinct for a later constant to be reachable.
	 */
	public static RemedySoapType getType(ValueWithLabel typeOpt) {
		for (RemedySoapType type : RemedySoapType.values()) {
			if (type.getName().equals(typeOpt.getId())) {
				return type;
			}
		}
		// MessageFormat renders typeOpt into the message through its toString.
		throw new ConnectorException(MessageFormat.format("Could not find Remedy ticket type for {0}", typeOpt));
	}

	/**
	 * Holds the builder passed to the constructor. The accessors below read its fields directly on
	 * each call, so every value comes from the constant's declaration above.
	 */
	private RemedySoapTypeBuilder builder;

	private RemedySoapType(RemedySoapTypeBuilder builder) {
		this.builder = builder;
	}

	public String getName() {
		return builder.name;
	}

	public String modificationTaskId() {
		return builder.modificationTaskId;
	}

	public String soapService() {
		return builder.soapService;
	}

	/**
	 * Prefixes the service name with "urn:"; for PROBLEM this is the same prefix that begins its
	 * querying, listQuerying and modification soap actions.
	 */
	public String soapNs() {
		return "urn:" + soapService();
	}

	public String soapCreationService() {
		return builder.soapCreationService;
	}

	/**
	 * Applies the same prefix to the creation service; for each constant this matches the part
	 * before the slash in its creation soap action.
	 */
	public String soapCreationNs() {
		return "urn:" + soapCreationService();
	}

	public String soapWorkInfoService() {
		return builder.soapWorkInfoService;
	}

	/**
	 * Applies the same prefix to the work info service, matching the start of each constant's
	 * three work info soap actions.
	 */
	public String soapWorkInfoNs() {
		return "urn:" + soapWorkInfoService();
	}

	public String creationActionKeyword() {
		return builder.creationActionKeyword;
	}

	public String creationServiceMethod() {
		return builder.creationServiceMethod;
	}

	/**
	 * For INCIDENT this returns "HelpDesk_Query_ServiceResponse", which is the query operation
	 * "HelpDesk_Query_Service" with "Response" appended.
	 */
	public String retrievalResponseMethod() {
		return builder.retrievalResponseMethod;
	}

	public String modificationServiceMethod() {
		return builder.modificationServiceMethod;
	}

	/**
	 * Returns "Investigation_Status" for PROBLEM and the builder default "Status" for INCIDENT,
	 * CHANGE and WORK_ORDER.
	 */
	public String statusFieldId() {
		return builder.statusFieldId;
	}

	public String initialStatus() {
		return builder.initialStatus;
	}

	/**
	 * Every constant above sets all seven support objects, so none of these support accessors
	 * returns null for the declared types.
	 */
	public QuerySupport querying() {
		return builder.querySupport;
	}

	public CreateSupport creation() {
		return builder.createSupport;
	}

	public ModifySupport modification() {
		return builder.modifySupport;
	}

	public QueryListSupport listQuerying() {
		return builder.queryListSupport;
	}

	public WorkInfoQueryListSupport workInfoListQuerying() {
		return builder.workInfoQueryListSupport;
	}

	public WorkInfoQuerySupport workInfoQuerying() {
		return builder.workInfoQuerySupport;
	}

	public WorkInfoCreateSupport workInfoCreation() {
		return builder.workInfoCreateSupport;
	}

	/**
	 * Returns the builder's list itself, which is an ImmutableList for every constant here, so
	 * callers cannot add to it.
	 */
	public List<Field<?>> schemaCreationFields() {
		return builder.schemaCreationFields;
	}

	public List<Field<?>> schemaFields() {
		return builder.schemaFields;
	}
}
