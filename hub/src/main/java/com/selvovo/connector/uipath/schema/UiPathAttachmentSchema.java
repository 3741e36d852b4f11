/*
 * Declares the attachment fields for the requirement, test case log, test case, test execution and
 * test set types named in the annotation's five conditions. Every field is read-only and built
 * from UiPathAttachmentFieldBuilders. Defect attachments are declared by
 * UiPathDefectAttachmentSchema instead, which keeps only the file name and ID.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactAttachmentSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperations;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.uipath.UiPathIsRequirementType;
import com.selvovo.connector.uipath.UiPathIsTestCaseLogType;
import com.selvovo.connector.uipath.UiPathIsTestCaseType;
import com.selvovo.connector.uipath.UiPathIsTestExecutionType;
import com.selvovo.connector.uipath.UiPathIsTestSetType;

import java.util.Date;

@ConditionalOperations({
		@ConditionalOperation(UiPathIsRequirementType.class),
		@ConditionalOperation(UiPathIsTestCaseLogType.class),
		@ConditionalOperation(UiPathIsTestCaseType.class),
		@ConditionalOperation(UiPathIsTestExecutionType.class),
		@ConditionalOperation(UiPathIsTestSetType.class)
})
public class UiPathAttachmentSchema extends DefineArtifactAttachmentSchemaOperation {

    // Created date, creator and file size are exposed here but are absent from the defect
    // attachment schema.
    public static final Field<Date> CREATED = UiPathAttachmentFieldBuilders.created().readOnly().create();
    public static final Field<PersonHandle> CREATED_BY = UiPathAttachmentFieldBuilders.createdBy().readOnly().create();
    public static final Field<String> FILENAME = UiPathAttachmentFieldBuilders.filename().readOnly().create();
    public static final Field<Long> FILESIZE = UiPathAttachmentFieldBuilders.fileSize().readOnly().create();
    public static final Field<String> ID = UiPathAttachmentFieldBuilders.id().readOnly().create();
}
