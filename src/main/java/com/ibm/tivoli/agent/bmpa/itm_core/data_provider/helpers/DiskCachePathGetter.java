/*
 * Builds the disk cache folder path as a sibling of the jar or class folder this class was loaded
 * from, by turning its code source URL into a file path and taking that path's parent.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers;

import com.ibm.tivoli.agent.bmpa.itm_core.ApplicationLogger;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;

public class DiskCachePathGetter
{
    public static String getDiskCachePath()
    {
        ProtectionDomain protectionDomain = DiskCachePathGetter.class.getProtectionDomain();
        CodeSource jarLocation = protectionDomain.getCodeSource();

        String basePath = "";
        try
        {
            URL url = jarLocation.getLocation();
            // Going through a URI decodes escaped characters such as spaces before the path is
            // read.
            URI uri = url.toURI();
            String path = uri.getPath();
            File jarFile = new File(path);
            basePath = jarFile.getParentFile().getPath();
        }
        catch (URISyntaxException e)
        {
            // After this, basePath stays empty, so the result is only the separator plus the
            // folder name.
            ApplicationLogger.error("Could not resolve disk cache path.");
        }

        return basePath + File.separator + "p8p9diskCache";
    }
}
