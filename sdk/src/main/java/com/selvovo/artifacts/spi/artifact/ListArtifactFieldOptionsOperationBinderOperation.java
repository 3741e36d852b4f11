package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.search.QueryLanguageSearchDefinition;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.Operation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.WorklogBuilder;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Binds the operations that list the options of the fields of an entity, one method per kind of entity; a kind
 * whose method is not overridden has no bound options.
 */
public abstract class ListArtifactFieldOptionsOperationBinderOperation implements Operation {

	/**
	 * Empty by default, so a subclass overrides only the kinds it supports and other kinds leave
	 * the binder untouched.
	 */
	protected void bindListFieldOptionsOperations(ArtifactSchemaScope scope, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(ArtifactHandle handle, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(PartialArtifact artifact, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(QueryLanguageSearchDefinition searchDefinition,
			ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(Containment containment, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(Person person, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(PersonHandle personHandle, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(PersonSearchScope searchScope,
			ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(TestStep testStep, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(Transition transition, ListFieldOptionsOperationBinder binder) {
	}

	protected void bindListFieldOptionsOperations(Worklog worklog, ListFieldOptionsOperationBinder binder) {
	}

	/**
	 * Called by the runtime: binds the option operations for the kind of the entity whose field options are listed.
	 * A working copy is bound as the artifact it will become, a partial artifact builder as the partial artifact, a
	 * handle builder as the handle, a worklog builder as the worklog.
	 */
	public void execute(Object entity, ListFieldOptionsOperationBinder binder) {
		// The first matching check wins, so a type that is also an instance of a type tested later
		// must stay above it; each entity reaches one overload at most. A null entity, or one of a
		// kind not listed, binds nothing.
		if (entity instanceof ArtifactWorkingCopy) {
			// Bound as an artifact, so the Artifact overload serves working copies as well.
			bindListFieldOptionsOperations(((ArtifactWorkingCopy) entity).toArtifact(), binder);
		} else if (entity instanceof Artifact) {
			bindListFieldOptionsOperations((Artifact) entity, binder);
		} else if (entity instanceof PartialArtifact) {
			bindListFieldOptionsOperations((PartialArtifact) entity, binder);
		} else if (entity instanceof PartialArtifactBuilder) {
			// a search result being built is bound as the partial artifact it will become
			bindListFieldOptionsOperations(((PartialArtifactBuilder) entity).toPartialArtifactSoFar(), binder);
		} else if (entity instanceof ArtifactHandle) {
			bindListFieldOptionsOperations((ArtifactHandle) entity, binder);
		} else if (entity instanceof ArtifactHandleBuilder) {
			// a handle being built (a link's target) is bound as the handle of the values set so far
			bindListFieldOptionsOperations(handleSoFar((ArtifactHandleBuilder) entity), binder);
		} else if (entity instanceof QueryLanguageSearchDefinition) {
			bindListFieldOptionsOperations((QueryLanguageSearchDefinition) entity, binder);
		} else if (entity instanceof SearchDefinition) {
			bindListFieldOptionsOperations((SearchDefinition) entity, binder);
		} else if (entity instanceof Containment) {
			bindListFieldOptionsOperations((Containment) entity, binder);
		} else if (entity instanceof ArtifactSchemaScope) {
			bindListFieldOptionsOperations((ArtifactSchemaScope) entity, binder);
		} else if (entity instanceof Person) {
			bindListFieldOptionsOperations((Person) entity, binder);
		} else if (entity instanceof PersonHandle) {
			bindListFieldOptionsOperations((PersonHandle) entity, binder);
		} else if (entity instanceof PersonSearchScope) {
			bindListFieldOptionsOperations((PersonSearchScope) entity, binder);
		} else if (entity instanceof TestStep) {
			bindListFieldOptionsOperations((TestStep) entity, binder);
		} else if (entity instanceof Transition) {
			bindListFieldOptionsOperations((Transition) entity, binder);
		} else if (entity instanceof Worklog) {
			bindListFieldOptionsOperations((Worklog) entity, binder);
		} else if (entity instanceof WorklogBuilder) {
			// a worklog being built is bound as the worklog it will become
			bindListFieldOptionsOperations(((WorklogBuilder) entity).create(), binder);
		}
	}

	private static ArtifactHandle handleSoFar(ArtifactHandleBuilder builder) {
		// Only fields with a value are kept; a builder with nothing set gives a handle with an
		// empty schema.
		List<Field<?>> set = builder.getSchema().getFields().stream().filter(field -> !builder.isAttributeEmpty(field))
				.collect(Collectors.toList());
		// A separate builder with the narrowed schema, so create() sees only set fields and the
		// caller's builder is not changed.
		ArtifactHandleBuilder soFar = new ArtifactHandleBuilder(new Schema(set), builder.getRepositoryHandle());
		set.forEach(field -> copy(field, builder, soFar));
		return soFar.create();
	}

	/**
	 * The type parameter ties getAttribute's result to setAttribute's argument; with Field<?> the
	 * call would not compile.
	 */
	private static <T> void copy(Field<T> field, ArtifactHandleBuilder from, ArtifactHandleBuilder to) {
		to.setAttribute(field, from.getAttribute(field));
	}
}
