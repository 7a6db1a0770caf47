/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * A failure of the C model.
 */
public class CModelException extends CoreException {
	private static final long serialVersionUID = 1L;

	public CModelException(IStatus status) {
		super(status);
	}
}
