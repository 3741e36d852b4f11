/*
 * Converts Boolean attributes, and the IncludeInAnalytics attribute whatever its type, into
 * boolean fields. Three named attributes are forced read-only. Other writable attributes are
 * volatile when empty, and HasRepetition and IsPausable are volatile.
 */
package com.selvovo.connector.tricentis.tosca.convert.fields;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.tricentis.tosca.model.ToscaTypeAttribute;

import java.util.Objects;

public class ToscaBooleanFieldConverter extends ToscaAbstractFieldConverter {

	@Override
	public boolean canConvert(ToscaTypeAttribute attribute) {
		return "Boolean".equals(attribute.getType()) || isIncludeInAnalyticsField(attribute); //$NON-NLS-1$
	}

	@Override
	protected FieldBuilder<?, ?> createFieldBuilder(ToscaTypeAttribute attribute) {
		DefaultFieldBuilder<Boolean> builder = Fields.newBooleanField();
		// Read-only is set here regardless of the attribute's own flag. The abstract convert may
		// set it again when the attribute is read-only.
		if (isIncludeForAccumulationField(attribute)
				|| isIncludeInAnalyticsField(attribute)
				|| isIsBusinessTestCaseField(attribute)) {
			builder.readOnly();
		} else if (!attribute.isReadOnly()) {
			builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
		}

		// Checked after the branch above, so for these two names VOLATILE is the last volatility
		// set on the builder.
		if ("HasRepetition".equals(attribute.getName()) //$NON-NLS-1$
				|| "IsPausable".equals(attribute.getName())) { //$NON-NLS-1$
			builder.volatility(Volatility.VOLATILE);
		}

		return builder;
	}

	private boolean isIncludeInAnalyticsField(ToscaTypeAttribute attribute) {
		return "IncludeInAnalytics".equals(attribute.getName()); //$NON-NLS-1$
	}

	private boolean isIncludeForAccumulationField(ToscaTypeAttribute attribute) {
		return Objects.equals(attribute.getName(), "IncludeForAccumulation"); //$NON-NLS-1$
	}

	private boolean isIsBusinessTestCaseField(ToscaTypeAttribute attribute) {
		return Objects.equals(attribute.getName(), "IsBusinessTestCase"); //$NON-NLS-1$
	}

}
