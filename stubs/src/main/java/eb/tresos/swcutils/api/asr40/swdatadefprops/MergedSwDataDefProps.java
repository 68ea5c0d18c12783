// Stand-in for the SWC utility library's merged data definition properties: the SwDataDefProps of several levels in one.
package eb.tresos.swcutils.api.asr40.swdatadefprops;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lorlara.tresos.datamodel2.data.node.classmodel.IClassEntity;
import lorlara.tresos.tresosdb.api.model.IEntity;
import lorlara.tresos.tresosdb.api.model.v2.commonstructure.datadefproperties.ISwDataDefProps;
import lorlara.tresos.tresosdb.internal.Entities;

/**
 * The effective SwDataDefProps of several levels (e.g. instantiation props, data prototype,
 * application type, implementation type, referenced implementation type): every property comes
 * from the most specific level that sets it. The result never is one of the model's own
 * properties, so changing it changes nothing in the model: it is a copy of the most specific
 * level completed with the other levels' properties through the setters of ISwDataDefProps, or,
 * where a property has no setter, a view over that copy and the other levels.
 */
public final class MergedSwDataDefProps {

	private MergedSwDataDefProps() {
	}

	/**
	 * The merged properties of the levels, most specific first; null levels are skipped. No level
	 * gives null.
	 */
	public static ISwDataDefProps of(List<? extends ISwDataDefProps> levels) {
		final List<ISwDataDefProps> present = new ArrayList<>();
		for (ISwDataDefProps level : levels) {
			final Handler merged = handlerOf(level);
			for (ISwDataDefProps part : merged != null ? merged.m_levels : Collections.singletonList(level)) {
				if (part != null && !present.contains(part)) {
					present.add(part);
				}
			}
		}
		if (present.isEmpty()) {
			return null;
		}
		final ISwDataDefProps copy = Entities.copy(present.get(0));
		present.set(0, copy);
		return complete(present) ? copy : view(present, new HashMap<>());
	}

	/**
	 * A copy of the properties: of model properties a deep copy, of merged properties new merged
	 * properties over the same levels.
	 */
	static <T extends IEntity> T copy(T entity) {
		final Handler merged = handlerOf(entity);
		if (merged == null) {
			return Entities.copy(entity);
		}
		final List<ISwDataDefProps> levels = new ArrayList<>(merged.m_levels);
		levels.set(0, Entities.copy(levels.get(0)));
		@SuppressWarnings("unchecked")
		final T copy = (T) view(levels, new HashMap<>(merged.m_explicit));
		return copy;
	}

	private static Handler handlerOf(Object object) {
		if (object != null && Proxy.isProxyClass(object.getClass())
				&& Proxy.getInvocationHandler(object) instanceof Handler) {
			return (Handler) Proxy.getInvocationHandler(object);
		}
		return null;
	}

	/**
	 * Copies into the first level every property it does not set but a later level sets; false if
	 * such a property has no setter.
	 */
	private static boolean complete(List<ISwDataDefProps> levels) {
		final ISwDataDefProps target = levels.get(0);
		boolean complete = true;
		for (Method getter : ISwDataDefProps.class.getMethods()) {
			if (!isGetter(getter) || getter.getDeclaringClass() != ISwDataDefProps.class || isSet(call(target, getter))) {
				continue;
			}
			Object value = null;
			for (int i = 1; i < levels.size() && !isSet(value); i++) {
				value = call(levels.get(i), getter);
			}
			if (!isSet(value)) {
				continue;
			}
			final Method setter = setterOf(getter);
			if (setter == null) {
				complete = false;
			} else {
				invoke(target, setter, new Object[] { value });
			}
		}
		return complete;
	}

	private static ISwDataDefProps view(List<ISwDataDefProps> levels, Map<String, Object> explicit) {
		final Set<Class<?>> interfaces = new LinkedHashSet<>();
		interfaces.add(ISwDataDefProps.class);
		interfaces.add(IClassEntity.class);
		return (ISwDataDefProps) Proxy.newProxyInstance(ISwDataDefProps.class.getClassLoader(),
				interfaces.toArray(new Class<?>[0]), new Handler(levels, explicit));
	}

	private static boolean isGetter(Method method) {
		final String name = method.getName();
		return method.getParameterCount() == 0 && !method.isDefault()
				&& ((name.startsWith("get") && name.length() > 3) || (name.startsWith("is") && name.length() > 2));
	}

	private static String propertyOf(Method accessor) {
		final String name = accessor.getName();
		return name.startsWith("is") ? name.substring(2) : name.substring(3);
	}

	private static Method setterOf(Method getter) {
		try {
			return ISwDataDefProps.class.getMethod("set" + propertyOf(getter), getter.getReturnType());
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/** Whether a value read from a level counts as set. */
	private static boolean isSet(Object value) {
		if (value == null || Boolean.FALSE.equals(value)) {
			return false;
		}
		if (value instanceof Collection) {
			return !((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		if (value instanceof Number && !(value instanceof BigDecimal) && !(value instanceof BigInteger)) {
			return ((Number) value).doubleValue() != 0;
		}
		return true;
	}

	private static Object call(Object target, Method method) {
		return invoke(target, method, null);
	}

	private static Object invoke(Object target, Method method, Object[] args) {
		try {
			return method.invoke(target, args);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			final Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(cause);
		}
	}

	/**
	 * The view: a getter answers from the explicitly set values, then from the first level that
	 * sets the property; a setter sets the property on the view (and on its own copy, the first
	 * level). The generic model view merges the levels the same way.
	 */
	private static final class Handler implements InvocationHandler {

		private final List<ISwDataDefProps> m_levels;

		/** values set through the view, by property name (also null) */
		private final Map<String, Object> m_explicit;

		Handler(List<ISwDataDefProps> levels, Map<String, Object> explicit) {
			m_levels = levels;
			m_explicit = explicit;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			final String name = method.getName();
			if (method.getDeclaringClass() == Object.class) {
				switch (name) {
				case "equals":
					return proxy == args[0];
				case "hashCode":
					return System.identityHashCode(proxy);
				default:
					return "SwDataDefProps of " + m_levels;
				}
			}
			if (method.isDefault()) {
				return InvocationHandler.invokeDefault(proxy, method, args);
			}
			if (method.getDeclaringClass() == IClassEntity.class) {
				return invokeClassEntity(method, args);
			}
			if (isGetter(method) && method.getDeclaringClass() == ISwDataDefProps.class) {
				final String property = propertyOf(method);
				if (m_explicit.containsKey(property)) {
					return m_explicit.get(property);
				}
				Object last = null;
				for (ISwDataDefProps level : m_levels) {
					final Object value = call(level, method);
					if (isSet(value)) {
						return value;
					}
					last = value;
				}
				return last;
			}
			if (name.startsWith("set") && args != null && args.length == 1) {
				m_explicit.put(name.substring(3), args[0]);
			}
			return MergedSwDataDefProps.invoke(m_levels.get(0), method, args);
		}

		private Object invokeClassEntity(Method method, Object[] args) {
			switch (method.getName()) {
			case "getOrigin":
				return ((IClassEntity) m_levels.get(0)).getOrigin();
			case "modelGetAttributeNames":
			case "modelGetReferenceNames":
			case "modelGetChildNames": {
				final Set<Object> names = new LinkedHashSet<>();
				for (ISwDataDefProps level : m_levels) {
					names.addAll((Collection<?>) MergedSwDataDefProps.invoke(level, method, args));
				}
				return new ArrayList<>(names);
			}
			case "modelGetChilds":
				if (args == null || args.length == 0) {
					final List<Object> children = new ArrayList<>();
					for (String childName : ((IClassEntity) m_levels.get(0)).modelGetChildNames()) {
						children.addAll(firstNonEmpty("modelGetChilds", childName));
					}
					for (int i = 1; i < m_levels.size(); i++) {
						for (String childName : ((IClassEntity) m_levels.get(i)).modelGetChildNames()) {
							if (((IClassEntity) m_levels.get(0)).modelGetChilds(childName).isEmpty()) {
								children.addAll(((IClassEntity) m_levels.get(i)).modelGetChilds(childName));
							}
						}
					}
					return children;
				}
				return firstNonEmpty(method.getName(), (String) args[0]);
			default:
				return firstNonEmpty(method.getName(), (String) args[0]);
			}
		}

		private List<?> firstNonEmpty(String methodName, String propertyName) {
			List<?> result = new ArrayList<>();
			for (ISwDataDefProps level : m_levels) {
				final IClassEntity entity = (IClassEntity) level;
				switch (methodName) {
				case "modelGetAttribute":
					result = entity.modelGetAttribute(propertyName);
					break;
				case "modelGetReferences":
					result = entity.modelGetReferences(propertyName);
					break;
				default:
					result = entity.modelGetChilds(propertyName);
					break;
				}
				if (!result.isEmpty()) {
					return result;
				}
			}
			return result;
		}
	}
}
