package com.st.stm32cube.ide.mcu.debug.launch;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of files loaded to the target when a debug session starts, stored as JSON.
 */
public class LoadListInfo {

	/**
	 * Gson writes and reads these items through their field names path, projectName and
	 * fromMainTab; renaming a field drops that value from stored lists.
	 */
	private final List<LoadListItem> internalItems = new ArrayList<>();

	/**
	 * A file of the load list.
	 */
	public static class LoadListItem {
		private String path;
		private String projectName;
		/**
		 * There is no setter; the flag comes only from the constructor or from the stored JSON.
		 */
		private boolean fromMainTab;

		/**
		 * @param path the file path
		 * @param projectName the project the path belongs to, or empty
		 * @param fromMainTab true for the program of the Main tab
		 */
		public LoadListItem(String path, String projectName, boolean fromMainTab) {
			this.path = path;
			this.projectName = projectName;
			this.fromMainTab = fromMainTab;
		}

		/**
		 * @return the file path
		 */
		public String getPath() {
			return path;
		}

		/**
		 * @param path the file path
		 */
		public void setPath(String path) {
			this.path = path;
		}

		/**
		 * @return the project name, or empty
		 */
		public String getProjectName() {
			return projectName;
		}

		/**
		 * @param projectName the project name
		 */
		public void setProjectName(String projectName) {
			this.projectName = projectName;
		}

		/**
		 * @return true for the program of the Main tab
		 */
		public boolean isFromMainTab() {
			return fromMainTab;
		}
	}

	/**
	 * @return the items, in load order
	 */
	public List<LoadListItem> getInternalItems() {
		// The live list: callers that add or remove items change this load list.
		return internalItems;
	}

	/**
	 * @return the items as a JSON array
	 */
	public String asJSON() {
		// An empty list gives "[]".
		return new Gson().toJson(internalItems);
	}

	/**
	 * @param json a JSON array of items, or empty
	 * @return the load list it holds
	 */
	public static LoadListInfo fromJSON(String json) {
		LoadListInfo info = new LoadListInfo();
		// Gson returns null for an empty string, which leaves the list empty; malformed JSON
		// throws instead.
		List<LoadListItem> items = new Gson().fromJson(json, new TypeToken<List<LoadListItem>>() {}.getType());
		if (items != null) {
			info.internalItems.addAll(items);
		}
		return info;
	}
}
