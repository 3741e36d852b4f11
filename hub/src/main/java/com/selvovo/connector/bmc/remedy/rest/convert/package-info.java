@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.convert;

import org.eclipse.jdt.annotation.NonNullByDefault;
