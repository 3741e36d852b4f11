@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.authentication;

import org.eclipse.jdt.annotation.NonNullByDefault;
