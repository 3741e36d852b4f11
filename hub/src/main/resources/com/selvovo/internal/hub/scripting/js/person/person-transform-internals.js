/*
 * Person mapping: the Java side calls the two tasktop_internal_ functions below with JSON strings;
 * they call the extension's mapPersonToRepository and mapPersonFromRepository and return the user
 * id they give (a string, an integral number, or undefined/null for none).
 * Person search for extensions is backed by the tasktop_internal_persons binding, which is only
 * present when the extension runs with a transformation context.
 */
function tasktop_internal_mapPersonToRepository(personJson, contextJson) {
	return mapPersonToRepository(JSON.parse(personJson), JSON.parse(contextJson));
}

function tasktop_internal_mapPersonFromRepository(personJson, unresolvedPersonJson, contextJson) {
	return mapPersonFromRepository(JSON.parse(personJson), JSON.parse(unresolvedPersonJson), JSON.parse(contextJson));
}

function tasktop_internal_personService() {
	if (typeof tasktop_internal_persons === 'undefined') {
		throw new Error('The persons API is not available to this extension.');
	}
	return tasktop_internal_persons;
}

var persons = {
	listPersonSearchFields: function () {
		return JSON.parse(tasktop_internal_personService().listPersonSearchFields());
	},
	searchPerson: function (fieldId, fieldValue) {
		var person = tasktop_internal_personService().searchPerson(fieldId, fieldValue);
		return person === null || person === undefined ? null : JSON.parse(person);
	}
};
