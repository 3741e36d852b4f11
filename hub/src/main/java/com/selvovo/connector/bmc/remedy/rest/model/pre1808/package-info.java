@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.model.pre1808;

import org.eclipse.jdt.annotation.NonNullByDefault;
