/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.ui;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Labels of C elements: their text.
 */
public class CElementLabelProvider extends LabelProvider {
}
