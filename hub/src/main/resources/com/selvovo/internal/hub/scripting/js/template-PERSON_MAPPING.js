/*
 * Person mapping extension.
 *
 * persons.listPersonSearchFields() lists the fields that persons can be searched by in the
 * repository, and persons.searchPerson(fieldId, value) finds one person (or null) by such a field.
 */

/*
 * Called to find the repository user for a person.
 *
 * person:  the person to map, as an object of its fields, or null if there is none.
 * context: holds, where available, sourceArtifact, targetArtifact and targetRepositoryArtifact.
 *
 * Return the id of the repository user, or nothing if there is none.
 */
function mapPersonToRepository(person, context) {
	// For example, search the repository by a field of the person (field ids depend on the
	// repository):
	// var found = persons.searchPerson('email', person.email);
	// return found ? found.id : undefined;
	return undefined;
}

/*
 * Called to find the person for a repository user.
 *
 * person:           the repository user, as an object of its fields, or null if it could not be
 *                   retrieved.
 * unresolvedPerson: the user that could not be retrieved, as an object of its fields, or null.
 * context:          holds, where available, sourceArtifact, targetArtifact and targetRepositoryArtifact.
 *
 * Return the id of the person, or nothing if there is none.
 */
function mapPersonFromRepository(person, unresolvedPerson, context) {
	// For example: return person.id;
	return undefined;
}
