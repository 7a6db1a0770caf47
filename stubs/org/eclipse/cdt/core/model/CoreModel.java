/*
 * A stand-in for Eclipse CDT, which no package registry serves: only the members this plug-in calls.
 */
package org.eclipse.cdt.core.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import standin.Workspace;

/**
 * The C model: a C project is a workspace project that holds a .cproject file, and its binaries
 * are its files that start with the ELF magic.
 */
public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	public ICModel getCModel() {
		return new ICModel() {
			@Override
			public ICProject[] getCProjects() {
				List<ICProject> result = new ArrayList<>();
				for (IProject project : Workspace.getProjects()) {
					ICProject cProject = create(project);
					if (cProject != null) {
						result.add(cProject);
					}
				}
				return result.toArray(new ICProject[0]);
			}

			@Override
			public ICProject getCProject(String name) {
				return create(Workspace.getProject(name));
			}
		};
	}

	/**
	 * @return the C project, or null when the project is not one
	 */
	public ICProject create(IProject project) {
		// Any project holding a .cproject file counts as a C project here, whereas CDT decides by
		// the project's C nature.
		if (project == null || !project.getFile(".cproject").exists()) { //$NON-NLS-1$
			return null;
		}
		return new CProject(project);
	}

	private static class CProject implements ICProject, IBinaryContainer {
		private final IProject project;

		CProject(IProject project) {
			this.project = project;
		}

		@Override
		public IProject getProject() {
			return project;
		}

		@Override
		public IResource getResource() {
			return project;
		}

		@Override
		public IBinaryContainer getBinaryContainer() {
			return this;
		}

		@Override
		public IBinary[] getBinaries() throws CModelException {
			List<IBinary> result = new ArrayList<>();
			try {
				collect(project, result);
			} catch (CoreException e) {
				throw new CModelException(e.getStatus());
			} catch (IOException e) {
				throw new CModelException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", e.getMessage(), e)); //$NON-NLS-1$
			}
			return result.toArray(new IBinary[0]);
		}

		private void collect(IContainer container, List<IBinary> result) throws CoreException, IOException {
			for (IResource member : container.members()) {
				if (member instanceof IContainer) {
					collect((IContainer) member, result);
				} else if (member instanceof IFile) {
					byte[] header;
					try (InputStream in = ((IFile) member).getContents()) {
						header = in.readNBytes(20);
					}
					// Here every file starting with the ELF magic counts as a binary, whereas CDT
					// finds binaries through the binary parsers configured for the project.
					if (header.length == 20 && header[0] == 0x7f && header[1] == 'E' && header[2] == 'L' && header[3] == 'F') {
						result.add(new Binary((IFile) member, header));
					}
				}
			}
		}
	}

	/**
	 * An ELF file, described by its header: e_ident[EI_DATA], e_type and e_machine.
	 */
	private static class Binary implements IBinary {
		private static final int ET_EXEC = 2;

		private final IFile file;
		private final boolean littleEndian;
		private final int type;
		private final int machine;

		Binary(IFile file, byte[] header) {
			this.file = file;
			littleEndian = header[5] == 1;
			type = half(header, 16);
			machine = half(header, 18);
		}

		private int half(byte[] header, int offset) {
			int first = header[offset] & 0xff;
			int second = header[offset + 1] & 0xff;
			return littleEndian ? first | second << 8 : first << 8 | second;
		}

		@Override
		public boolean isExecutable() {
			return type == ET_EXEC;
		}

		@Override
		public String getCPU() {
			switch (machine) {
			case 3:
				return "x86"; //$NON-NLS-1$
			case 40:
				return "arm"; //$NON-NLS-1$
			case 62:
				return "x86_64"; //$NON-NLS-1$
			case 183:
				return "aarch64"; //$NON-NLS-1$
			case 243:
				return "riscv"; //$NON-NLS-1$
			default:
				return "unknown"; //$NON-NLS-1$
			}
		}

		@Override
		public boolean isLittleEndian() {
			return littleEndian;
		}

		@Override
		public IPath getPath() {
			return file.getFullPath();
		}

		@Override
		public IResource getResource() {
			return file;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Binary && file.equals(((Binary) other).file);
		}

		@Override
		public int hashCode() {
			return file.hashCode();
		}
	}
}
