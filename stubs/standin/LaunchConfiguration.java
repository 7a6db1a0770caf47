/*
 * A stand-in for the launch manager's launch configurations, which need the OSGi framework: a
 * working copy backed by a map, with only the members this plug-in calls.
 */
package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * A launch configuration working copy. Its nested working copy writes back to it on save.
 */
public final class LaunchConfiguration implements InvocationHandler {
	private final String name;
	private final LaunchConfiguration parent;
	private final Map<String, Object> attributes;
	private final ILaunchConfigurationWorkingCopy proxy;
	private Object container;

	private LaunchConfiguration(String name, LaunchConfiguration parent, Map<String, Object> attributes) {
		this.name = name;
		this.parent = parent;
		this.attributes = attributes;
		proxy = (ILaunchConfigurationWorkingCopy) Proxy.newProxyInstance(LaunchConfiguration.class.getClassLoader(),
				new Class<?>[] { ILaunchConfigurationWorkingCopy.class }, this);
	}

	/**
	 * @param name the configuration name
	 * @return a new, empty configuration
	 */
	public static ILaunchConfigurationWorkingCopy create(String name) {
		return new LaunchConfiguration(name, null, new HashMap<>()).proxy;
	}

	/**
	 * @param config a configuration of this stand-in
	 * @return the container set on it, or null
	 */
	public static Object getContainer(ILaunchConfiguration config) {
		return ((LaunchConfiguration) Proxy.getInvocationHandler(config)).container;
	}

	@Override
	public Object invoke(Object self, Method method, Object[] args) {
		switch (method.getName()) {
		case "getName": //$NON-NLS-1$
			return name;
		case "getAttribute": //$NON-NLS-1$
			// Returns the stored value whatever its type, where the launch manager throws
			// CoreException on a type mismatch.
			return attributes.containsKey(args[0]) ? attributes.get(args[0]) : args[1];
		case "getAttributes": //$NON-NLS-1$
			return new HashMap<>(attributes);
		case "hasAttribute": //$NON-NLS-1$
			return attributes.containsKey(args[0]);
		case "setAttribute": //$NON-NLS-1$
			if (args[1] == null) {
				attributes.remove(args[0]);
			} else {
				attributes.put((String) args[0], args[1]);
			}
			return null;
		case "removeAttribute": //$NON-NLS-1$
			return attributes.remove(args[0]);
		case "getWorkingCopy": //$NON-NLS-1$
			return new LaunchConfiguration(name, this, new HashMap<>(attributes)).proxy;
		case "doSave": //$NON-NLS-1$
			// A top-level copy is saved nowhere; doSave just returns it.
			if (parent == null) {
				return proxy;
			}
			parent.attributes.clear();
			parent.attributes.putAll(attributes);
			return parent.proxy;
		case "setContainer": //$NON-NLS-1$
			container = args[0];
			return null;
		case "equals": //$NON-NLS-1$
			return self == args[0];
		case "hashCode": //$NON-NLS-1$
			return System.identityHashCode(self);
		case "toString": //$NON-NLS-1$
			return name;
		default:
			throw new UnsupportedOperationException(method.getName() + " is not in the stand-in launch configuration"); //$NON-NLS-1$
		}
	}
}
