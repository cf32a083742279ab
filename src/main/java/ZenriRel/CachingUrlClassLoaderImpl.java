package ZenriRel;

import java.net.URL;

class CachingUrlClassLoaderImpl extends CachingUrlClassLoader {

  CachingUrlClassLoaderImpl(URL[] urls, ClassLoader parent) {
    super(urls, parent);
  }
}
