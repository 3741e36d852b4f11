@NonNullByDefault
package com.selvovo.connector.taucraft.targetprocess.rest;

import org.eclipse.jdt.annotation.NonNullByDefault;
