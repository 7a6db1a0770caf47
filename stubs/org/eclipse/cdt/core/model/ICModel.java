/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.core.model;

/**
 * The C projects of the workspace.
 */
public interface ICModel {

	ICProject[] getCProjects() throws CModelException;

	/**
	 * @return the C project of that name, or null
	 */
	ICProject getCProject(String name);
}
