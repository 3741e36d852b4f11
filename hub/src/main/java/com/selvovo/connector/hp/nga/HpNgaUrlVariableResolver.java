/*
 * Tells the URL resolver configuration how to fill three URL variables. Each resolver reads
 * attributes from the entity context. The owner query combines the entity type's base-entity
 * property with the entity's ID into a quoted filter string. The attachment variables take the
 * attachment's ID or filename unchanged.
 */
package com.selvovo.connector.hp.nga;

import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.AttachmentFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.text.MessageFormat;

/**
 * Register handlers for URL variables.
 */
class HpNgaUrlVariableResolver extends Configurator<UrlVariableResolverConfiguration> {
	@Override
	public void configure(UrlVariableResolverConfiguration configurable) {

		// Each variable name is mapped to a resolver class, not an instance, so the configuration
		// decides when resolvers are created.
		configurable.registerVariableResolver("queryByOwnerId",
				HpNgaQueryByOwnerIdUrlVariableResolver.class);
		configurable.registerVariableResolver("attachmentId",
				HpNgaAttachmentIdUrlVariableResolver.class);
		configurable.registerVariableResolver("attachmentFilename",
				HpNgaAttachmentFilenameUrlVariableResolver.class);
	}

	// "owner_work_item={id=29}"
	static private class HpNgaQueryByOwnerIdUrlVariableResolver extends UrlVariableResolver {

		@Override
		public String resolve(EntityContext context) {
			// TODO get type, not value w/label
			ValueWithLabel entityType = context.getAttributeChecked(ArtifactFields.TYPE);
			// MessageFormat treats quoted '{' and '}' as literal braces. The double quotes are
			// kept in the output. Only {0} and {1} are filled: {0} with the type's base-entity
			// property and {1} with the entity ID.
			return MessageFormat.format(
					"\"owner_{0}='{'id={1}'}'\"",
					entityType.getProperty("prop.option.base-entity"),
					context.getAttributeChecked(HpNgaFieldTemplates.ID));
		}

	}

	static private class HpNgaAttachmentIdUrlVariableResolver extends UrlVariableResolver {

		@Override
		public String resolve(EntityContext context) {
			return context.getAttributeChecked(AttachmentFields.ID);
		}

	}

	static private class HpNgaAttachmentFilenameUrlVariableResolver extends UrlVariableResolver {

		@Override
		public String resolve(EntityContext context) {
			return context.getAttributeChecked(AttachmentFields.FILENAME);
		}

	}
}
