/*
 * Holds a book's named resources: bulk import, clearing, lookup by file name and listing them all.
 */
package ua.ralleren.blacktower.io;

import java.util.Collection;

import ua.ralleren.blacktower.Resource;

/**
 * Storage for resources in file.
 */
public interface ResourceManager
{
	void importResources(Collection<Resource> resources);

	void clear();

	Resource getResource(String filename);

	Collection<Resource> getResources();
}
