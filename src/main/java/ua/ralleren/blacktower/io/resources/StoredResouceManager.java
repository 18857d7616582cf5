/*
 * Keeps resources in a HashMap keyed by file name. Each importResources call replaces the whole
 * contents, and among duplicates the last one with a given name wins. getResource returns null for
 * unknown names.
 */
package ua.ralleren.blacktower.io.resources;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import ua.ralleren.blacktower.Resource;
import ua.ralleren.blacktower.io.ResourceManager;

/**
 * Implementation of ResourceManager that stored provided resources mapping them by file-name
 *
 */
public class StoredResouceManager implements ResourceManager {

	/**
	 * Public, so outside code can read or change the mapping directly.
	 */
	public Map<String, Resource> resMap = new HashMap<String, Resource>();
	
	public StoredResouceManager(){}
	
	public StoredResouceManager(Collection<Resource> resources){
		importResources(resources);
	}
	
	@Override
	public void importResources(Collection<Resource> resources) {
		// Clearing first gives import replace semantics rather than merge semantics.
		resMap.clear();
		for(Resource r:resources){
			resMap.put(r.getFileName(), r);
		}
	}

	@Override
	public void clear() {
		resMap.clear();
	}

	@Override
	public Resource getResource(String file) {
		return resMap.get(file);
	}

	@Override
	public Collection<Resource> getResources() {
		// values() is a live view of the map, so a later import or clear changes the returned
		// collection. Its order is unspecified.
		return resMap.values();
	}
}
