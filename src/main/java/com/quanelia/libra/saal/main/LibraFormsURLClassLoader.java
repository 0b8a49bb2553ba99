/*
 * Class loader that works just like URLClassLoader, except that appendClassPath exposes the
 * protected addURL so entries can join the search path after construction.
 */
package com.quanelia.libra.saal.main;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;

public class LibraFormsURLClassLoader extends URLClassLoader {

    public LibraFormsURLClassLoader(URL[] urls, ClassLoader parent,
                                    URLStreamHandlerFactory factory) {
        super(urls, parent, factory);
    }


    public LibraFormsURLClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }


    public LibraFormsURLClassLoader(URL[] urls) {
        super(urls);
    }

    /**
     * Each added URL goes to the end of the search list, after the constructor's URLs.
     */
    public void appendClassPath(URL url) {
        addURL(url);
    }
}
