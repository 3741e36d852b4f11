@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
