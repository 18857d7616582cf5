/*
 * getResource looks up "/" + root + file on the classpath through this class. It reads the whole
 * stream into a Resource named by the file argument. A missing resource or a read error yields
 * null. Listing returns nothing, and both mutators throw.
 */
package ua.ralleren.blacktower.io.resources;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

import ua.ralleren.blacktower.Resource;
import ua.ralleren.blacktower.io.ResourceManager;
import ua.ralleren.util.io.StreamUtils;

/**
 * ResourceManager, that returns Resource-objects of resources from given ClassPath root. Can not be written to.
 *
 */
public class ProxyResourceManager implements ResourceManager{

	
	public ProxyResourceManager(String root){
		// The root is joined to file names with no separator, so it must end with "/": root "img/"
		// and "a.png" give "/img/a.png".
		this.root=root;
	}
	
	protected String root;
	
	@Override
	public void importResources(Collection<Resource> resources) {
		throw new IllegalArgumentException("This ResourceManager is immutable");
	}

	@Override
	public void clear() {
		throw new IllegalArgumentException("This ResourceManager is immutable");
	}

	@Override
	public Collection<Resource> getResources() {
		// Classpath entries cannot be listed from here, so this is empty even when getResource
		// would find a file.
		return Collections.emptyList();
	}

	@Override
	public Resource getResource(String file) {
		InputStream stream = getClass().getResourceAsStream("/"+root+file);
		if(stream == null){
			System.err.println("Failed to load '"+root+file+"'");
			return null;
		}
		try {
			return new Resource(StreamUtils.readFully(stream), file);
		} catch (IOException e) {
			e.printStackTrace(); return null;
		}
	}

}
