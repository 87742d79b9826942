/*
 * Lazily created single instance that resolves paths: the working directory, and files under the
 * user's home folder, including procaisse.properties.
 */
package com.telvozo.pos.util;

import java.io.File;
import java.nio.file.Paths;

/**
 * Classe pour manipuler le fichier procaisse.properties
 * 
 * 
 */
public class FilerUtils
{
    private static FilerUtils m_instance = null;

    private FilerUtils()
    {
    }

    public static FilerUtils getInstance()
    {
	if (m_instance == null)
	{
	    m_instance = new FilerUtils();
	}
	return m_instance;
    }

    public String getCurrentPath()
    {
	return Paths.get(".").toAbsolutePath().normalize().toString();
    }

    public File getFileFullPath(String path)
    {
	// A relative path lands under the home folder, so "a/b.txt" gives home/a/b.txt.
	return new File(new File(System.getProperty("user.home")), path);
    }

    public File getFileProperties()
    {
	return new File(System.getProperty("user.home"), "procaisse.properties");

    }

}
