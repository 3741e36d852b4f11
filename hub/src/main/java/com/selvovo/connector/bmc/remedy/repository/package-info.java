@NonNullByDefault
package com.selvovo.connector.bmc.remedy.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
