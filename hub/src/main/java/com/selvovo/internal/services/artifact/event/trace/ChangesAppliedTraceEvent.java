/*
 * Explains, for each changed field of a source artifact, whether its changes reached each mapped
 * target field and why. Changed source fields and changed joint fields go through the same
 * routine, each producing a headline and then one entry per target field flow. The verdict depends
 * only on the flow setting: NEVER and CREATION_ONLY count as not applied, and every other flow
 * counts as applied. Nothing is written for create flows.
 */
package com.selvovo.internal.services.artifact.event.trace;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.services.artifact.event.ChangesAppliedTraceContext;
import com.selvovo.services.integration.EntityFlowType;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Map;

class ChangesAppliedTraceEvent extends TraceEvent {

	private final ChangesAppliedTraceContext context;

	public ChangesAppliedTraceEvent(ChangesAppliedTraceContext context) {
		this.context = checkNotNull(context);
	}

	@Override
	void write(PrintWriter writer) {
		if (context.getFlowType() == EntityFlowType.CREATE) {
			// not processed
			return;
		}
		// Source fields are wrapped as field descriptors so that both groups share writeAllFields.
		// Source fields are printed before joint fields.
		context.getChangedSourceFields().stream()
				.forEach(field -> writeAllFields(FieldDescriptor.from(field), writer));
		context.getChangedJointFields().stream().forEach(field -> writeAllFields(field, writer));
	}

	private void writeAllFields(FieldDescriptor<?> sourceField, PrintWriter writer) {
		Map<Field<?>, FieldFlow> targetFieldFlows = context.getTargetFieldFlows(sourceField);
		// With no target mapping, the headline says that no field mapping exists, and the loop
		// below then writes nothing for this field.
		if (targetFieldFlows.isEmpty()) {
			writer.println(MessageFormat
					.format("	Changes not applied from {0} for field \"{1}\", because there is no field mapping",
							describeArtifactIdentifier(context.getSourceArtifact()), sourceField.logIdentity()));
		} else {
			writer.println(MessageFormat.format("	Changes applied from {0} for field \"{1}\":",
					describeArtifactIdentifier(context.getSourceArtifact()), sourceField.logIdentity()));
		}
		targetFieldFlows.keySet().stream().forEach(targetField -> {
			writeField(targetField, targetFieldFlows.get(targetField), writer);
		});

	}

	private void writeField(Field<?> field, FieldFlow fieldFlow, PrintWriter writer) {
		// Example: a target with flow CREATION_ONLY gets the not-applied message naming that flow.
		// This code only runs for non-create flows, so such a field is never updated here.
		if (fieldFlow.getFlow() == FieldFlow.Flow.NEVER || fieldFlow.getFlow() == FieldFlow.Flow.CREATION_ONLY) {
			writer.println(formatMessage(false, field, fieldFlow.getFlow()));
			return;
		}
		writer.println(formatMessage(true, field, fieldFlow.getFlow()));
	}

	private String formatMessage(boolean isApplied, Field<?> field, FieldFlow.Flow flow) {
		String applied = isApplied ? "applied" : "not applied";
		// In MessageFormat, two single quotes produce one literal quote, so the flow value appears
		// wrapped in single quotes. The embedded tabs and newlines indent the three-line entry
		// under its headline.
		return MessageFormat
				.format("		Changes {0} to {1}\n			For field \"{2}\" \n			Because the field flow is set to ''{3}''",
				        applied, describeArtifactIdentifier(context.getTargetArtifact()), field.logIdentity(), flow);
	}
}
