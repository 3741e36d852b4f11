/*
 * Factories for the field builders shared by the schema classes. Each call returns a new builder,
 * so callers can add required() or readOnly() and call create() without affecting fields built
 * elsewhere.
 */
package com.selvovo.connector.ptc.windchill.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.Revision;

import java.util.List;

/**
 * Shared templates used for defining entity and query fields.
 */

public class WindchillFieldBuilders {
	// The following will be re-created as needed, hence no static final fields
	public static final StringFieldBuilder ufid() {
		// UFID and local ID are server-assigned identifiers, hence required and read-only.
		return Fields.newStringField().mapsTo(WindchillFieldTemplates.UFID).required().readOnly();
	}

	public static final StringFieldBuilder localId() {
		return Fields.newStringField().mapsTo(WindchillFieldTemplates.LOCAL_ID).required().readOnly();
	}

	public static final ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required().readOnly();
	}

	/**
	 * Revision stays optional and writable; any further flags are up to the caller.
	 */
	public static DefaultFieldBuilder<Revision> revision() {
		return Fields.newRevisionField().mapsTo(WindchillFieldTemplates.REVISION);
	}

	public static final ContainerLinkFieldBuilder parent(List<String> containerTypeIds) {
		// The parent link depends on a read-only product field and accepts only targets whose type
		// is in containerTypeIds. It is exchanged under the folderingInfo.parentFolder identity.
		return Fields
				.newContainerLinkField()
				.mapsTo(WindchillFieldTemplates.PARENT_FOLDER)
				.dependsOn(product().readOnly().create())
				.requiresTargetAttributeValue(ArtifactFields.TYPE, containerTypeIds)
				.label("Parent")
				.identity("folderingInfo.parentFolder");
	}

	/**
	 * Product maps to the generic project field but is exchanged with the server as
	 * containerReference. Callers add required or read-only as needed.
	 */
	public static final ValueWithLabelFieldBuilder product() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).label("Product")
				.identity("containerReference");
	}

	public static final StringFieldBuilder folderFormattedId() {
		return Fields.newStringField().mapsTo(ArtifactFields.FORMATTED_ID).required().readOnly();
	}

	public static UriFieldBuilder location() {
		return Fields.newUriField().mapsTo(ArtifactFields.LOCATION).readOnly();
	}

}
