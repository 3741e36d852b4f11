/*
 * Names the PSI web services. getPath turns a constant into its endpoint, so Project gives
 * /Project.asmx.
 */
package com.selvovo.connector.microsoft.projectserver.soap;

public enum ProjectServerSoapService {
	Project, QueueSystem, Statusing;

	public String getPath() {
		return "/" + name() + ".asmx";
	}
}
