/*
 * Renders a resource as text by reflectively calling each method declared on its runtime class,
 * skipping names in IGNORED_METHODS, and joining the results as "Name : value" pairs separated by
 * " | ".
 */
package com.garterel.citrix.xendesktop.types;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

import java.lang.reflect.Method;

public abstract class ODataResource
{
    @Override
    public String toString()
    {
        String output = "";

        Class resourceClass = this.getClass();
        // getDeclaredMethods leaves out inherited methods, and its order is unspecified, so the
        // order of the pairs is not fixed.
        Method[] methods = resourceClass.getDeclaredMethods();

        for(int i = 0; i < methods.length; i++)
        {
            Method method = methods[i];
            if (!XenDesktopConstants.IGNORED_METHODS.contains(method.getName()))
            {
                try
                {
                    Object result = method.invoke(this);

                    // replaceFirst drops the first "get" anywhere in the name, so "getId" becomes
                    // "Id".
                    String methodName = method.getName().replaceFirst("get", "");
                    String delimiter = (output.isEmpty() ? "" : " | ");

                    output += (delimiter + methodName + " : " + result);
                }
                catch (Exception e)
                {
                    // Methods that cannot be invoked without arguments are left out
                }
            }
        }

        return output;
    }
}
