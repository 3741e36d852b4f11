/*
 * Builds relative REST paths for QAComplete resources from a project id, a type id and an item id.
 * Item and collection paths use the type id directly and switch to the v2 prefix for agile tasks.
 * Attachment, comment, linked-item and metadata paths use the v1 prefix and the type's entity code
 * instead. Overloads that take an Artifact read the project, type and item id from it, then
 * delegate to the string versions.
 */
package com.selvovo.connector.smartbear.qacomplete;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;

public class QaCompleteUrl {

	public String forProjects() {
		return "/v1/projects";
	}

	public String forType(String projectId, String typeId) {
		String base;
		if (QaCompleteArtifactType.isAgileTask(typeId)) {
			base = "/v2/projects";
		} else {
			base = forProjects();
		}
		// Example: forType("7", "agiletasks") gives "/v2/projects/7/agiletasks", while "defects"
		// gives "/v1/projects/7/defects".
		return base + "/" + projectId + "/" + typeId;
	}

	public String forArtifact(String projectId, String typeId, Long itemId) {
		return forType(projectId, typeId) + "/" + itemId;
	}

	public String forMetadata(String projectId, String typeId) {
		String entityCode = QaCompleteArtifactType.entityCodeForTypeId(typeId);
		// For "defects" in project 7 this yields "/v1/projects/7/metadata?EntityCode=Bugs"; an
		// unknown type id throws from the entity code lookup.
		return forProjects() + "/" + projectId + "/metadata?EntityCode=" + entityCode;
	}

	public String forArtifact(Artifact artifact) {
		String projectId = artifact.getAttributeChecked(ArtifactFields.PROJECT).getId();
		String typeId = artifact.getAttributeChecked(ArtifactFields.TYPE).getId();
		Long itemId = artifact.toHandle().getAttributeChecked(QaCompleteFieldTemplates.ID);
		return forArtifact(projectId, typeId, itemId);
	}

	public String forUsers(String projectId) {
		return forProjects() + "/" + projectId + "/users";
	}

	private String forEntity(Artifact artifact) {
		String projectId = artifact.getAttributeChecked(ArtifactFields.PROJECT).getId();
		String typeId = artifact.getAttributeChecked(ArtifactFields.TYPE).getId();
		Long itemId = artifact.toHandle().getAttributeChecked(QaCompleteFieldTemplates.ID);
		return forEntity(projectId, typeId, itemId);
	}

	private String forEntity(String projectId, String typeId, Long itemId) {
		// Unlike forType, this always uses the v1 prefix and the entity code, so defect item 34 in
		// project 7 becomes "/v1/projects/7/Bugs/34"; agile tasks use "ProjectTasks" here.
		return forProjects() + "/" + projectId + "/"
				+ QaCompleteArtifactType.entityCodeForTypeId(typeId) + "/" + itemId;
	}

	public String forAttachments(String projectId, String typeId, Long itemId) {
		return forEntity(projectId, typeId, itemId) + "/files";
	}

	public String forAttachment(String projectId, String typeId, Long itemId, String attachmentId) {
		return forAttachments(projectId, typeId, itemId) + "/" + attachmentId;
	}

	public String forComments(String projectId, String typeId, Long itemId) {
		return forEntity(projectId, typeId, itemId) + "/notes";
	}

	public String forComments(Artifact artifact) {
		return forEntity(artifact) + "/notes";
	}

	public String forLinkedItems(String projectId, String typeId, Long itemId) {
		return forEntity(projectId, typeId, itemId) + "/linkeditems";
	}

	public String forLinkedItems(Artifact artifact) {
		return forEntity(artifact) + "/linkeditems";
	}
}
