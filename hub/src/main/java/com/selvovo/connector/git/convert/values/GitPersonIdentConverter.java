/*
 * Turns a JGit PersonIdent into person attributes. The nested ValueConverter runs convertOnto on
 * the injected PersonHandleBuilder and then builds a PersonHandle. convertOnto can also fill any
 * other MutableEntity whose schema has the person fields.
 */
package com.selvovo.connector.git.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.PersonHandleBuilder;
import com.selvovo.connector.git.person.GitPersonSchema;

import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.jgit.lib.PersonIdent;

public class GitPersonIdentConverter {

	/**
	 * Each call reuses the one injected builder. convertOnto sets its attributes and then create
	 * builds the handle.
	 */
	static class ValueConverter implements ToEntityValueConverter<PersonIdent, PersonHandle> {

		@Inject
		private PersonHandleBuilder personHandleBuilder;

		@Override
		public @Nullable PersonHandle toEntityValue(Entity entity, Field<PersonHandle> targetField, PersonIdent value) {
			return new GitPersonIdentConverter(value).convertOnto(personHandleBuilder).create();
		}

	}

	private final PersonIdent personIdent;

	public GitPersonIdentConverter(PersonIdent personIdent) {
		this.personIdent = personIdent;
	}

	/**
	 * ID is always set, while NAME and EMAIL are set only when the target schema declares them.
	 * The same entity comes back typed as E, so callers can chain on it.
	 */
	public <E extends MutableEntity> E convertOnto(E mutableEntity) {
		mutableEntity.setAttribute(GitPersonSchema.ID, personId());

		if (mutableEntity.getSchema().hasField(GitPersonSchema.NAME)) {
			mutableEntity.setAttribute(GitPersonSchema.NAME, personIdent.getName());
		}

		if (mutableEntity.getSchema().hasField(GitPersonSchema.EMAIL)) {
			mutableEntity.setAttribute(GitPersonSchema.EMAIL, personIdent.getEmailAddress());
		}

		return mutableEntity;
	}

	/**
	 * Puts the name first and the email after it in angle brackets. For example, name Ann and
	 * email ann give "Ann <ann>".
	 */
	private String personId() {
		return MessageFormat.format("{0} <{1}>", personIdent.getName(), personIdent.getEmailAddress());
	}

}
