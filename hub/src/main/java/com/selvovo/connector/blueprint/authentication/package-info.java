@NonNullByDefault
package com.selvovo.connector.blueprint.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
