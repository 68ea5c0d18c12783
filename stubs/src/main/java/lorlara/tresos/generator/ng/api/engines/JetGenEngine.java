// Stand-in for the host's template engine: runs a generated Java template class and appends its output.
package lorlara.tresos.generator.ng.api.engines;

import java.lang.reflect.InvocationTargetException;

import lorlara.tresos.generator.ng.api.ant.JavaGenContext;

public class JetGenEngine {

	private final JavaGenContext m_context;

	public JetGenEngine(JavaGenContext context) {
		m_context = context;
	}

	/**
	 * Creates the template (its static create(lineSeparator), else its constructor) and appends
	 * what its generate(javaGenContext) returns.
	 */
	public void generate(Class<?> templateClass, StringBuffer out) {
		try {
			Object template;
			try {
				template = templateClass.getMethod("create", String.class).invoke(null, System.lineSeparator());
			} catch (NoSuchMethodException e) {
				template = templateClass.getConstructor().newInstance();
			}
			Object text = templateClass.getMethod("generate", Object.class).invoke(template, m_context);
			out.append(text);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Template " + templateClass.getName() + ": " + e, e);
		}
	}
}
