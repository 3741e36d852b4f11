@NonNullByDefault
package com.selvovo.connector.bmc.remedy.crud;

import org.eclipse.jdt.annotation.NonNullByDefault;
