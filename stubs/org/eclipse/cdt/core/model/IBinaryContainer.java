/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.core.model;

/**
 * The binaries of a C project.
 */
public interface IBinaryContainer {

	IBinary[] getBinaries() throws CModelException;
}
