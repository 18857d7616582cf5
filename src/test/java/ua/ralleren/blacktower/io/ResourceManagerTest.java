/*
 * Checks the two resource managers: the stored one keeps resources by file name and lets import
 * and clear replace them, and the proxy one reads from the classpath under a prefix and refuses
 * every change.
 */
package ua.ralleren.blacktower.io;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import ua.ralleren.blacktower.Resource;
import ua.ralleren.blacktower.io.resources.ProxyResourceManager;
import ua.ralleren.blacktower.io.resources.StoredResouceManager;

class ResourceManagerTest {

	@Test
	void storedKeepsResourcesByFileNameAndImportReplacesThem() {
		StoredResouceManager manager = new StoredResouceManager(List.of(
				new Resource(new byte[] { 1 }, "a"), new Resource(new byte[] { 2 }, "b"), new Resource(new byte[] { 3 }, "a")));
		// The later of two resources with the same name wins, leaving two entries.
		assertEquals(3, manager.getResource("a").getData()[0]);
		assertEquals(2, manager.getResources().size());
		manager.importResources(List.of(new Resource(new byte[] { 4 }, "c")));
		// Import drops everything held before instead of adding to it.
		assertNull(manager.getResource("a"));
		assertEquals(1, manager.getResources().size());
		manager.clear();
		assertTrue(manager.getResources().isEmpty());
	}

	@Test
	void proxyReadsFromTheClasspathAndRefusesWrites() throws Exception {
		ProxyResourceManager manager = new ProxyResourceManager("res/");
		Resource mask = manager.getResource("nask.png");
		assertEquals("nask.png", mask.getFileName());
		// The name is looked up under the prefix, so the data equals the classpath file
		// /res/nask.png.
		assertArrayEquals(getClass().getResourceAsStream("/res/nask.png").readAllBytes(), mask.getData());
		assertNull(manager.getResource("missing.png"));
		// A proxy lists nothing, and both import, even of an empty list, and clear throw
		// IllegalArgumentException.
		assertTrue(manager.getResources().isEmpty());
		assertThrows(IllegalArgumentException.class, () -> manager.importResources(List.of()));
		assertThrows(IllegalArgumentException.class, manager::clear);
	}
}
