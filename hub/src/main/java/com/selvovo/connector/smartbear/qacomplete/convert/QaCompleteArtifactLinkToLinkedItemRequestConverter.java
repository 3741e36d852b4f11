/*
 * Turns an outgoing artifact link into the linked-item request QA Complete takes. It reads two
 * values from the link's target handle: its artifact type, mapped to an entity code, and its QA
 * Complete id. It is the write-side match of the converter that builds links from linked items.
 */
package com.selvovo.connector.smartbear.qacomplete.convert;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.smartbear.qacomplete.QaCompleteArtifactType;
import com.selvovo.connector.smartbear.qacomplete.model.QaCompleteLinkedItemRequest;
import com.selvovo.connector.smartbear.qacomplete.schema.QaCompleteFieldTemplates;

import org.eclipse.jdt.annotation.Nullable;

public class QaCompleteArtifactLinkToLinkedItemRequestConverter implements
		ToModelValueConverter<ArtifactLink, QaCompleteLinkedItemRequest> {

	@Override
	public @Nullable
	QaCompleteLinkedItemRequest toModelValue(Entity entity, Field<ArtifactLink> field, ArtifactLink value) {
		ArtifactHandle target = value.getTarget();
		// The target's type id is turned back into a QA Complete entity code, the reverse of the
		// code-to-type lookup used when links are read.
		String entityCode = QaCompleteArtifactType.entityCodeForTypeId(target
				.getAttributeChecked(ArtifactFields.TYPE).getId());
		// Only the target's ID goes into the request; the LINK_ID stored on links read from QA
		// Complete is not used here.
		Long linkId = target.getAttribute(QaCompleteFieldTemplates.ID);
		return new QaCompleteLinkedItemRequest(entityCode, linkId);
	}
}
