/*
 * Registers licenses for element handles under the name License, using each license's string id as
 * the handle id.
 */
package com.selvovo.internal.hub.license;

import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.license.License;

import org.springframework.stereotype.Component;

@Component
class LicenseElementHandleProvider extends ElementHandleProvider<License, String> {

	LicenseElementHandleProvider() {
		super("License", License.class, String.class);
	}

	@Override
	protected String getId(License license) {
		return license.getId();
	}

}
