/*
 * Resolves names through the ExecutionContext's ClassRegistry and turns them into instances
 * (operations, formatters, compiled scripts) or into reflective Methods for functions. Each typed
 * loader passes a kind code to loadComponent: 1 for operations, 2 for formatters, 3 for item
 * formatters and 4 for feed formatters. loadComponent tries several name forms and instantiates
 * the first class it finds, and the loader turns a null result into an ApiException3. Function
 * Methods are memoized in a static Hashtable that every instance shares, guarded by a static lock
 * object.
 */
package ZenriRel;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class ComponentLoader {
	private static final Object LOCK;
	private static final Hashtable cache;
	private Logger logger;
	
	static {
		LOCK = new Object();
		cache = new Hashtable();
	}
	
	public static Object instantiate(final Class clazz) throws InstantiationException, IllegalAccessException {
		return clazz.newInstance();
	}
	
	public TextResolver loadFeedFormatter(final String s, final ExecutionContext executionContext) throws ApiException3 {
		final Object loadComponent = this.loadComponent(s, 4, executionContext);
		if (loadComponent == null) {
			throw new ApiException3("rsb:load_formatter", "The formatter '" + s + "' could not be found.");
		}
		return (TextResolver)loadComponent;
	}
	
	public ValueResolver2 loadFormatter(final String s, final ExecutionContext executionContext) throws ApiException3 {
		final Object loadComponent = this.loadComponent(s, 2, executionContext);
		if (loadComponent == null) {
			throw new ApiException3("rsb:load_formatter", "The formatter '" + s + "' could not be found.");
		}
		return (ValueResolver2)loadComponent;
	}
	
	public ValueResolver3 loadItemFormatter(final String s, final ExecutionContext executionContext) throws ApiException3 {
		final Object loadComponent = this.loadComponent(s, 3, executionContext);
		if (loadComponent == null) {
			throw new ApiException3("rsb:load_formatter", "The formatter '" + s + "' could not be found.");
		}
		return (ValueResolver3)loadComponent;
	}
	
	public ActionHandler loadOperation(final String s, final ExecutionContext executionContext) throws ApiException3 {
		final Object loadComponent = this.loadComponent(s, 1, executionContext);
		if (loadComponent == null) {
			throw new ApiException3("rsb:load_operation", "The operation '" + s + "' could not be found.");
		}
		return (ActionHandler)loadComponent;
	}
	
	/**
	 * Uses kind 5 and queries the registry directly, without the name prefixes that loadComponent
	 * tries.
	 */
	public Loader loadCompiledScript(final String s, final ExecutionContext executionContext) throws ApiException3 {
		final ClassLookup lookup = executionContext.d().a(s, 5);
		if (lookup == null || lookup.a == null) {
			throw new ApiException3("rsb:load_compiled_script", "The compiled script type '" + s + "' could not be found.");
		}
		try {
			return (Loader)instantiate(lookup.a);
		}
		catch (Exception ex) {
			if (this.logger != null) {
				this.logger.a("Error while instantiating compiled script object", ex);
			}
			throw new ApiException3("rsb:load_compiled_script", "Unable to instantiate class " + s + ". " + ex.getMessage());
		}
	}
	
	/**
	 * For type "Math", name "abs" and two arguments, the key is "Math.abs:2"; a null array gives
	 * ":0". The cache is static and keyed only by names, so a hit returns whatever Method an
	 * earlier context stored, without consulting this context's registry. Lookups that fail throw
	 * before the put, so failures are never cached. The lock is released between the check and the
	 * store, so concurrent misses can each resolve the same key and each put it.
	 */
	public Method loadFunction(final String s, final String s2, final String[] array, final ExecutionContext executionContext) throws ApiException3 {
		// methods are cached by type, name and argument count
		final String cacheKey = s + "." + s2 + ":" + ((array == null) ? 0 : array.length);
		synchronized (ComponentLoader.LOCK) {
			if (ComponentLoader.cache.containsKey(cacheKey)) {
				return (Method)ComponentLoader.cache.get(cacheKey);
			}
		}
		// Uses kind 1, the same code as loadOperation, so function types come from the same
		// registry kind as operations.
		final ClassLookup lookup = executionContext.d().a(s, 1);
		if (lookup == null || lookup.a == null) {
			throw new ApiException3("rsb:load_function", "The function type '" + s + "' could not be found.");
		}
		final Method method = lookup.a(s2, array);
		if (method == null) {
			throw new ApiException3("rsb:load_function", "The function '" + s2 + "' could not be found.");
		}
		synchronized (ComponentLoader.LOCK) {
			ComponentLoader.cache.put(cacheKey, method);
		}
		return method;
	}
	
	/**
	 * Returns null instead of throwing when no lookup matches or the match has a null class, so
	 * each typed loader can raise its own not-found message. Instantiation failures are rethrown
	 * as ApiException3 with the cause's message.
	 */
	Object loadComponent(final String s, final int n, final ExecutionContext executionContext) throws ApiException3 {
		final ClassRegistry registry = executionContext.d();
		// typeName is used only by the non-formatter branch; s is kept when LoaderUtil.c returns
		// null.
		String typeName = LoaderUtil.c(s);
		if (typeName == null) {
			typeName = s;
		}
		ClassLookup classLookup = null;
		// The formatter kinds try three names in order: the prefix with the lower-cased name, the
		// prefix with the name as given, then the bare name. For example, kind 2 with "Upper"
		// tries "rssbus.formatters.upper", "rssbus.formatters.Upper", then "Upper".
		if (classLookup == null && (n == 2 || n == 3 || n == 4)) {
			String s2 = "";
			if (n == 2) {
				s2 = "rssbus.formatters.";
			}
			else if (n == 3) {
				s2 = "rssbus.itemformatters.";
			}
			else if (n == 4) {
				s2 = "rssbus.feedformatters.";
			}
			if (classLookup == null) {
				classLookup = registry.a(s2 + s.toLowerCase(), n);
			}
			if (classLookup == null) {
				classLookup = registry.a(s2 + s, n);
			}
			if (classLookup == null) {
				classLookup = registry.a(s, n);
			}
		}
		else {
			// Every other kind tries "rssbus." in front of typeName first, then typeName alone.
			if (classLookup == null) {
				classLookup = registry.a("rssbus." + typeName, n);
			}
			if (classLookup == null) {
				classLookup = registry.a(typeName, n);
			}
		}
		try {
			if (classLookup == null || classLookup.a == null) {
				return null;
			}
			return instantiate(classLookup.a);
		}
		catch (Exception ex) {
			if (this.logger != null) {
				this.logger.a("Error while instantiating operation/formatter object", ex);
			}
			throw new ApiException3("rsb:load_operation", "Unable to instantiate class " + s + ". " + ex.getMessage());
		}
	}
}
