package com.st.stm32cube.ide.mcu.debug.launch.ui;

import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo;
import com.st.stm32cube.ide.mcu.debug.launch.LoadListInfo.LoadListItem;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * A table of the files loaded to the target, with Add and Remove buttons unless it is read-only.
 */
public class LoadListWidget {
	/**
	 * Launch configuration attribute holding the load list as the JSON of LoadListInfo.
	 */
	private static final String LOAD_LIST = "com.st.stm32cube.ide.mcu.debug.launch.loadList"; //$NON-NLS-1$

	private final Runnable fOnChange;
	private final Table fTable;
	/**
	 * The model of the table: rows are rebuilt from it in the same order, so a table selection
	 * index is also an index here.
	 */
	private final List<LoadListItem> fItems = new ArrayList<>();

	/**
	 * @param parent the parent composite
	 * @param readOnly true to show the list without Add and Remove
	 * @param onChange called when the user changes the list
	 */
	public LoadListWidget(Composite parent, boolean readOnly, Runnable onChange) {
		fOnChange = onChange;
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);

		// SWT.SINGLE keeps at most one row selected, the one Remove takes out.
		fTable = new Table(comp, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		fTable.setHeaderVisible(true);
		// The table gets a 60 pixel height hint and grows only in width.
		GridDataFactory.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 60).applyTo(fTable);
		new TableColumn(fTable, SWT.NONE).setText(Messages.LoadListWidget_File);
		new TableColumn(fTable, SWT.NONE).setText(Messages.LoadListWidget_Project);

		if (!readOnly) {
			Composite buttons = new Composite(comp, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(buttons);
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).applyTo(buttons);
			Button add = new Button(buttons, SWT.PUSH);
			add.setText(Messages.LoadListWidget_Add);
			GridDataFactory.fillDefaults().applyTo(add);
			add.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String path = new FileDialog(fTable.getShell(), SWT.OPEN).open();
					if (path != null) {
						// A file added by hand has an empty project name and is never the Main
						// tab's program.
						fItems.add(new LoadListItem(path, "", false)); //$NON-NLS-1$
						// The table is rebuilt before the listener runs, so it sees table and list
						// in step.
						refresh();
						fOnChange.run();
					}
				}
			});
			Button remove = new Button(buttons, SWT.PUSH);
			remove.setText(Messages.LoadListWidget_Remove);
			GridDataFactory.fillDefaults().applyTo(remove);
			remove.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					int index = fTable.getSelectionIndex();
					// Index -1 means no row is selected; nothing changes and the listener is not
					// called.
					if (index >= 0) {
						fItems.remove(index);
						refresh();
						fOnChange.run();
					}
				}
			});
		}
	}

	/**
	 * Shows the load list of the configuration. When it holds no item for the Main tab's program,
	 * one is shown first.
	 *
	 * @param configuration the configuration
	 * @param programPath the Main tab's program, or null
	 * @param projectName the Main tab's project
	 * @throws CoreException when the load list cannot be read
	 */
	public void initializeFrom(ILaunchConfiguration configuration, String programPath, String projectName) throws CoreException {
		// Cleared first so that repeated calls do not stack up items.
		fItems.clear();
		// A missing attribute reads as an empty string, which gives an empty list.
		fItems.addAll(LoadListInfo.fromJSON(configuration.getAttribute(LOAD_LIST, "")).getInternalItems()); //$NON-NLS-1$
		// A stored Main tab item keeps its place and path even when programPath differs; only when
		// none is stored is the program put at index 0, loaded first.
		if (programPath != null && fItems.stream().noneMatch(LoadListItem::isFromMainTab)) {
			fItems.add(0, new LoadListItem(programPath, projectName, true));
		}
		refresh();
	}

	/**
	 * @return the items shown, in load order
	 */
	public List<LoadListItem> getInternalLoadListItems() {
		// The live list; changes made through it show in the table only after the next rebuild.
		return fItems;
	}

	private void refresh() {
		fTable.removeAll();
		for (LoadListItem item : fItems) {
			new TableItem(fTable, SWT.NONE).setText(new String[] { item.getPath(), item.getProjectName() });
		}
		// Packed after filling so that each column fits its longest text.
		for (TableColumn column : fTable.getColumns()) {
			column.pack();
		}
	}
}
