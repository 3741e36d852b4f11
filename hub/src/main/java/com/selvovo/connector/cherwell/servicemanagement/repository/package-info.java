@NonNullByDefault
package com.selvovo.connector.cherwell.servicemanagement.repository;

import org.eclipse.jdt.annotation.NonNullByDefault;
