/*
 * Shares one URL class loader among all jars that map to the same key. The loader is created on
 * first request with the thread's context loader as parent, and later jars are appended to it.
 * forJar does the lookup and insert under the cache's lock, and the addURL override keeps each URL
 * in a loader's list only once.
 */
package ZenriRel;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Hashtable;

public class CachingUrlClassLoader extends URLClassLoader {

  private static Hashtable<String, CachingUrlClassLoader> loaderCache = new Hashtable<String, CachingUrlClassLoader>();

  public CachingUrlClassLoader(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }

  public static CachingUrlClassLoader forJar(String jarName) throws Exception {
    // The cache key comes from the jar name alone, so two different jar paths that reduce to the
    // same key share one loader.
    String jarType = Strings.canonicalKey(Strings.pathPart(jarName));

    // one loader per key; further jars are added to the cached loader
    synchronized (loaderCache) {
      URL url = new File(jarName).toURL();

      CachingUrlClassLoader loader;
      if (loaderCache.containsKey(jarType)) {
        loader = loaderCache.get(jarType);
      } else {
        loader = CachingUrlClassLoader.create(new URL[] { url }, Thread.currentThread().getContextClassLoader());
        loaderCache.put(jarType, loader);
      }

      // For a newly created loader the URL is already listed, so the duplicate check in addURL
      // turns this into a no-op.
      loader.addURL(url);

      return loader;
    }

  }

  @Override
  public void addURL(URL url) {
    if (!Arrays.asList(getURLs()).contains(url)) {
      super.addURL(url);
    }
  }

  public static CachingUrlClassLoader create(final URL[] urls, final ClassLoader parent) {
    return (CachingUrlClassLoader) AccessController.doPrivileged(new PrivilegedAction() {
      public CachingUrlClassLoader createLoader() {
        return new CachingUrlClassLoaderImpl(urls, parent);
      }

      public Object run() {
        return createLoader();
      }
    });
  }

}
