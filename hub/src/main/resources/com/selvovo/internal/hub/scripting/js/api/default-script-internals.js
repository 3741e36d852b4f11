/*
 * LDAP access for extensions, backed by the tasktop_internal_ldap binding.
 * console and html are bound directly and need no wrapper.
 */
var ldap = {
	connect: function (connectionUrl, principal, password) {
		tasktop_internal_ldap.connect(connectionUrl, principal === undefined ? null : principal,
				password === undefined ? null : password);
	},
	search: function (base, query, fields) {
		return JSON.parse(tasktop_internal_ldap.search(base, query, fields === undefined ? null : fields));
	},
	escape: function (value) {
		return tasktop_internal_ldap.escape(value);
	}
};
