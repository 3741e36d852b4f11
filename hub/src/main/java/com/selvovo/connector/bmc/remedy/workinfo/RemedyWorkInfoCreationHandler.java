/*
 * Creates work info entries on a Remedy parent artifact over SOAP. toWorkInfoFields converts a
 * work info entity into Remedy fields in the parent type's work info namespace. It puts ParentId,
 * WorkInfoType and WorkInfoLocked first, fills in an empty submitter from the requestor user name,
 * and adds WorkOrderId for work orders. createWorkInfo sends such a field list to the parent
 * type's work info service with an authentication header and the creation SOAP action. The class
 * is abstract and createWorkInfo is protected, so subclasses decide when to call it.
 */
package com.selvovo.connector.bmc.remedy.workinfo;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.soap.SoapRequest;
import com.selvovo.connector.bmc.remedy.convert.RemedyArtifactConverter;
import com.selvovo.connector.bmc.remedy.crud.RemedyCommentAndAttachmentHelper;
import com.selvovo.connector.bmc.remedy.model.soap.AuthenticationInfoHeader;
import com.selvovo.connector.bmc.remedy.model.soap.RemedyField;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;
import com.selvovo.connector.bmc.remedy.type.RemedySoapType;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import java.text.MessageFormat;
import java.util.List;

public abstract class RemedyWorkInfoCreationHandler {

    private final SoapClient soapClient;
    private final ArtifactRepository repository;
    private final ArtifactService service;

    protected RemedyWorkInfoCreationHandler(SoapClient soapClient, ArtifactService service) {
        this.soapClient = soapClient;
        this.service = service;
        // The repository is read from the service once and reused for URLs, headers and the
        // requestor name.
        this.repository = service.getRepository();
    }

    protected void createWorkInfo(List<RemedyField> workInfoFields, RemedySoapType parentType) {
        // create work info
        SoapRequest call = soapClient.createCall(RemedyUrl.urlForSoap(repository, parentType.soapWorkInfoService()));
        call.soapHeader(new AuthenticationInfoHeader(repository));
        call.soapAction(parentType.workInfoCreation().soapAction());

        // The header and SOAP action must be set before execute. The response is parsed into the
        // creation response class but not returned, so the caller gets no result back.
        call.execute(parentType.workInfoCreation().responseClass(), parentType.workInfoCreation().request(
                workInfoFields));
    }

    @VisibleForTesting
    public List<RemedyField> toWorkInfoFields(Entity workInfoEntity, Entity parentEntity) {
        // The parent id fills ParentId and, for work orders, also WorkOrderId.
        String parentId = parentEntity.getAttributeChecked(RemedyArtifactFields.ID);

        RemedySoapType parentType = RemedySoapType.getType(parentEntity);
        // The converter's list is modified below with positional inserts, so it must be mutable;
        // an immutable list would throw UnsupportedOperationException.
        List<RemedyField> remedyFields = new RemedyArtifactConverter(service).convertToRemedyFields(workInfoEntity,
                parentType.soapWorkInfoNs());
        // Inserting at indexes 0, 1 and 2 places ParentId, WorkInfoType and WorkInfoLocked ahead
        // of the converted fields, in that order.
        remedyFields.add(0, new RemedyField("ParentId", parentType.soapWorkInfoNs(), parentId));
        // This field uses the work info namespace, like the fields around it.
        remedyFields.add(1, new RemedyField("WorkInfoType", parentType.soapWorkInfoNs(), "Chat"));
        // set to 'No' by default.
        remedyFields.add(2, new RemedyField("WorkInfoLocked", parentType.soapWorkInfoNs(), "No"));

        // ensure that our submitter is set.
        ensureSubmitter(remedyFields,
                Preconditions.checkNotNull(RemedyCommentAndAttachmentHelper.getRequestorUserName(repository)));

        // Work orders also get WorkOrderId, which is appended after all other fields.
        if (parentType.equals(RemedySoapType.WORK_ORDER)) {
            // If it's a work order, set the work order id
            remedyFields.add(new RemedyField("WorkOrderId", parentType.soapWorkInfoNs(), parentId));
        }

        return remedyFields;
    }

    /**
     * The converted fields must include WorkInfoSubmitter, or findRemedyField throws
     * IllegalArgumentException. Only a null or empty value is replaced, so a submitter that is
     * already set is kept. The default is non-null because the caller passes it through
     * Preconditions.checkNotNull, which throws NullPointerException otherwise.
     */
    private void ensureSubmitter(List<RemedyField> remedyFields, String defaultSubmitter) {
        RemedyField submitterField = findRemedyField(remedyFields, "WorkInfoSubmitter");
        if (Strings.isNullOrEmpty(submitterField.getValue())) {
            submitterField.setValue(defaultSubmitter);
        }
    }

    /**
     * A linear search that returns the first field whose name matches exactly. Later duplicates
     * are ignored, and a missing name throws IllegalArgumentException.
     */
    protected RemedyField findRemedyField(List<RemedyField> remedyFields, String remedyFieldName) {
        for (RemedyField remedyField : remedyFields) {
            if (remedyFieldName.equals(remedyField.getName())) {
                return remedyField;
            }
        }
        throw new IllegalArgumentException(MessageFormat.format("Could not find field {0} in the given Remedy fields",
                remedyFieldName));
    }

}
