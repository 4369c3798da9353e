/*
 * Loads extra jar files into one shared class loader at run time, then runs a named public static
 * method from a class found through that loader. Call addJarToClasspath before runMainClass,
 * because runMainClass resolves the class only through this same loader.
 */
package dradelio;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public final class ClassLoaderUtil
{

    /**
     * Parameter list used to look up the protected URLClassLoader.addURL(URL) method by
     * reflection.
     */
    private static final Class[] urlParamTypes = new Class[] { URL.class };

    // the added jars, since Java 9 the system class loader is no URLClassLoader
    private static final URLClassLoader classLoader = new URLClassLoader(new URL[0]);

    public static void addJarToClasspath(String jarFilePath) throws IOException
    {
        File f = new File(jarFilePath);
        addUrlToClasspath(f.toURL());
    }

    /**
     * A URL whose string form matches one already added, ignoring case, is only reported, so
     * adding the same jar twice leaves a single entry.
     */
    private static void addUrlToClasspath(URL url) throws IOException 
    {
        URL[] urls = classLoader.getURLs();
        for (int i = 0; i < urls.length; i++) 
        {
            if (urls[i].toString().equalsIgnoreCase(url.toString())) 
            {
                System.out.println("URL "+url+" is already in the CLASSPATH");
                return;
            }
        }
        
        // addURL is protected, so call it through reflection
        try
        {

            Method method = URLClassLoader.class.getDeclaredMethod("addURL", urlParamTypes);
            method.setAccessible(true);
            method.invoke(classLoader, new Object[] { url });
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            throw new IOException("Error, could not add URL to system classloader");
        }
    }
    
    public static void runMainClass(String mainClassName, String methodName, String arg) 
    {
        System.out.println("Launching "+mainClassName);
        try 
        {
            // Loading with initialize set to true runs the class's static initializers, and
            // classes missing from the added jars are looked up through the loader's parent.
            Class<?> neededClass = Class.forName(mainClassName, true, classLoader);
            Class[] paramClasses = new Class[] { String[].class };
            // All arguments come in as one string, so the method receives a one-element array.
            String[] args = {arg};
            Object[] objects = {args};

            Method selectedMethod = neededClass.getMethod(methodName, paramClasses);
            // The receiver is ignored for a static method, and any failure is printed rather than
            // rethrown.
            selectedMethod.invoke(neededClass, objects);
        }
        catch (Exception e)
        {
            System.out.println("Couldn't launch "+mainClassName);
            e.printStackTrace();
        }
    }

}
