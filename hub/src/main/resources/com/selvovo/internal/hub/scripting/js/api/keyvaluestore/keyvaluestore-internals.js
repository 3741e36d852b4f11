/*
 * Key-value store access for extensions, backed by the tasktop_internal_store binding.
 */
var keyValueStore = {
	retrievePairs: function (storeName) {
		return JSON.parse(tasktop_internal_store.retrievePairs(storeName));
	},
	retrieveValue: function (storeName, key) {
		return tasktop_internal_store.retrieveValue(storeName, key);
	}
};
