/*
 * A stand-in for the Eclipse workspace, which needs the OSGi framework: projects, folders and
 * files over the folders of a workspace folder, with only the members this plug-in calls.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

/**
 * The workspace folder: each folder in it is a project.
 */
public final class Workspace {
	private static File root = new File(".").getAbsoluteFile(); //$NON-NLS-1$

	private Workspace() {
	}

	/**
	 * @param folder the workspace folder
	 */
	public static void setRoot(File folder) {
		root = folder.getAbsoluteFile();
	}

	/**
	 * @param name the project name
	 * @return the project of that name, which may not exist
	 */
	public static IProject getProject(String name) {
		return (IProject) resource(new File(root, name));
	}

	/**
	 * @return the projects, sorted by name
	 */
	public static IProject[] getProjects() {
		File[] folders = root.listFiles(File::isDirectory);
		Arrays.sort(folders);
		return Arrays.stream(folders).map(f -> getProject(f.getName())).toArray(IProject[]::new);
	}

	private static IResource resource(File file) {
		Class<?> type = root.equals(file.getParentFile()) ? IProject.class : file.isDirectory() ? IFolder.class : IFile.class;
		return (IResource) Proxy.newProxyInstance(Workspace.class.getClassLoader(), new Class<?>[] { type }, new Handler(file, type));
	}

	private static class Handler implements InvocationHandler {
		private final File file;
		private final Class<?> type;

		Handler(File file, Class<?> type) {
			this.file = file;
			this.type = type;
		}

		private File project() {
			File project = file;
			while (!root.equals(project.getParentFile())) {
				project = project.getParentFile();
			}
			return project;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws CoreException {
			switch (method.getName()) {
			case "getName": //$NON-NLS-1$
				return file.getName();
			case "exists": //$NON-NLS-1$
				return file.exists();
			case "getProject": //$NON-NLS-1$
				return resource(project());
			case "getFile": //$NON-NLS-1$
				return resource(new File(file, args[0].toString()));
			case "members": //$NON-NLS-1$
				// A resource that does not exist makes listFiles give null and Arrays.sort throw
				// NullPointerException here, unlike Eclipse, which throws CoreException.
				File[] children = file.listFiles();
				Arrays.sort(children);
				return Arrays.stream(children).map(Workspace::resource).toArray(IResource[]::new);
			case "getContents": //$NON-NLS-1$
				try {
					return new FileInputStream(file);
				} catch (IOException e) {
					throw new CoreException(new Status(IStatus.ERROR, "standin", e.getMessage(), e)); //$NON-NLS-1$
				}
			case "getFullPath": //$NON-NLS-1$
				return Path.ROOT.append(root.toPath().relativize(file.toPath()).toString());
			case "getProjectRelativePath": //$NON-NLS-1$
				return new Path(project().toPath().relativize(file.toPath()).toString());
			case "getAdapter": //$NON-NLS-1$
				// Only the resource itself is returned as an adapter, unlike Eclipse, which also
				// asks its adapter manager.
				return ((Class<?>) args[0]).isInstance(proxy) ? proxy : null;
			case "equals": //$NON-NLS-1$
				return args[0] instanceof IResource && Proxy.isProxyClass(args[0].getClass())
						&& file.equals(((Handler) Proxy.getInvocationHandler(args[0])).file);
			case "hashCode": //$NON-NLS-1$
				return file.hashCode();
			case "toString": //$NON-NLS-1$
				return type.getSimpleName().charAt(1) + Path.ROOT.append(root.toPath().relativize(file.toPath()).toString()).toString();
			default:
				throw new UnsupportedOperationException(method.getName() + " is not in the stand-in workspace"); //$NON-NLS-1$
			}
		}
	}
}
