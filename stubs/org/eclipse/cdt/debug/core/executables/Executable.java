/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.debug.core.executables;

import org.eclipse.core.resources.IProject;

/**
 * An executable of the Executables view.
 */
public class Executable {
	private final IProject project;

	public Executable(IProject project) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}
}
