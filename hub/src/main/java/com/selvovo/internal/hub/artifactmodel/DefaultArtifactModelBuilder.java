/*
 * Fills in every missing part of an artifact model and then builds a DefaultArtifactModel from the
 * builder and its id. A null id or name becomes a random UUID string. A null artifact schema
 * becomes a schema with no fields, and null options become fresh options. A null capability set
 * becomes an empty one; a given set goes to setupAdditionalSchemas, which applies the same schema
 * and options defaults for test steps under TESTING and for worklogs under WORKLOG.
 */
package com.selvovo.internal.hub.artifactmodel;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelBuilder;
import com.selvovo.hub.artifactmodel.ArtifactModelCapabilities;
import com.selvovo.hub.artifactmodel.EntityModelOptions;

import java.util.Set;
import java.util.UUID;

public class DefaultArtifactModelBuilder extends ArtifactModelBuilder {
	public DefaultArtifactModelBuilder() {
		super();
	}

	public DefaultArtifactModelBuilder(ArtifactModel value) {
		super(value);
	}

	@Override
	public DefaultArtifactModel create() {

		// The id default must be set before the final constructor call, which rejects a null id
		// through checkNotNull.
		if (getId() == null) {
			id(UUID.randomUUID().toString());
		}

		if (getName() == null) {
			name(UUID.randomUUID().toString());
		}

		if (getArtifactSchema() == null) {
			artifactSchema(Schemas.schemaWithFields(new Field[0]));
		}

		if (getArtifactOptions() == null) {
			artifactOptions(EntityModelOptions.create());
		}

		Set<ArtifactModelCapabilities> capabilities = getCapabilities();
		if (capabilities == null) {
			capabilities(ImmutableSet.of());
		} else {
			// An empty set still reaches this call, but it adds nothing because neither capability
			// is present.
			setupAdditionalSchemas(capabilities);
		}
		return new DefaultArtifactModel(Preconditions.checkNotNull(getId()), this);
	}

	private void setupAdditionalSchemas(Set<ArtifactModelCapabilities> capabilities) {
		if (capabilities.contains(ArtifactModelCapabilities.TESTING)) {
			if (getTestStepSchema() == null) {
				testStepSchema(Schemas.schemaWithFields(new Field[0]));
			}

			if (getTestStepOptions() == null) {
				testStepOptions(EntityModelOptions.create());
			}
		}

		if (capabilities.contains(ArtifactModelCapabilities.WORKLOG)) {
			if (getWorklogSchema() == null) {
				worklogSchema(Schemas.schemaWithFields(new Field[0]));
			}

			if (getWorklogOptions() == null) {
				worklogOptions(EntityModelOptions.create());
			}
		}

	}

}
