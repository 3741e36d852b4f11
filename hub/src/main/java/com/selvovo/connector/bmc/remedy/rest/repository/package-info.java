@NonNullByDefault
package com.selvovo.connector.bmc.remedy.rest.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
