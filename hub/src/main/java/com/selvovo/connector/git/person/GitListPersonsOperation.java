/*
 * Lists the people found in the commits reachable from every ref of the connector's local Git
 * repository. listPersons gets the JGit repository from the injected client provider and seeds a
 * RevWalk with the commit each ref points to. It then walks all those commits and turns both the
 * committer and the author of each one into a Person through newPersonBuilder. The search scope
 * argument is not read.
 */
package com.selvovo.connector.git.person;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.PersonSearchScope;
import com.selvovo.artifacts.spi.person.ListPersonsOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.connector.git.client.GitClientProvider;
import com.selvovo.connector.git.convert.values.GitPersonIdentConverter;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

public class GitListPersonsOperation extends ListPersonsOperation {

	@Inject
	private GitClientProvider clientProvider;

	@Override
	protected List<Person> listPersons(PersonSearchScope personSearchScope) {
		// A HashSet removes duplicates by Person equality, so someone seen in many commits, or as
		// both author and committer, appears once, and the returned list has no defined order.
		Set<Person> persons = new HashSet<>();

		Repository repository = clientProvider.get().getJgitRepository();

		try (RevWalk revWalk = new RevWalk(repository)) {
			// Start points must be marked before iterating, because a RevWalk with no starts
			// yields no commits.
			markStarts(repository, revWalk);
			for (RevCommit commit : revWalk) {
				persons.add(createPerson(commit.getCommitterIdent()));
				persons.add(createPerson(commit.getAuthorIdent()));
			}
			return Lists.newArrayList(persons);
		}

	}

	private Person createPerson(PersonIdent personIdent) {
		return new GitPersonIdentConverter(personIdent).convertOnto(newPersonBuilder()).create();
	}

	private void markStarts(Repository repository, RevWalk revWalk) {
		try {
			// parseCommit needs each ref's object to resolve to a commit, and an IOException while
			// doing so is rethrown through the inherited propagate helper so that the walk stops.
			Collection<Ref> refs = repository.getAllRefs().values();
			for (Ref ref : refs) {
				revWalk.markStart(revWalk.parseCommit(ref.getObjectId()));
			}
		} catch (IOException e) {
			throw propagate(e);
		}
	}

}
