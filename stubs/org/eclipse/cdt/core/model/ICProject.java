/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * A project that holds C build settings.
 */
public interface ICProject {

	IProject getProject();

	IResource getResource();

	IBinaryContainer getBinaryContainer() throws CModelException;
}
