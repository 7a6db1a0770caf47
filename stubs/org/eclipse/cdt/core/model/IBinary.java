/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * An ELF file of a C project.
 */
public interface IBinary {

	boolean isExecutable();

	String getCPU();

	boolean isLittleEndian();

	IPath getPath();

	IResource getResource();
}
