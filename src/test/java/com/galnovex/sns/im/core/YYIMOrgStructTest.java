/*
 * Tests the organisation tree. The server is seeded with department 1 at the root, departments 10
 * and 11 under it, department 110 under 11, user carl under 1 and user bob under 11. After login,
 * getRoot and getOrgStruct fetch levels from the server through Result callbacks. queryStruct and
 * queryStructByKey then read what was written to the local store. Each level has to be fetched
 * before it can be queried.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.entity.YYOrgStruct;

import org.junit.Test;

import java.util.List;

/**
 * The organisation tree, loaded level by level from the server and read back from the store.
 */
public class YYIMOrgStructTest extends ImServerTestBase {

    @Test
    public void treeIsLoadedLevelByLevelAndSearched() throws Exception {
        server.addDepartment("1", null, "Galnovex");
        server.addDepartment("10", "1", "Sales");
        server.addDepartment("11", "1", "Research");
        server.addDepartment("110", "11", "Labs");
        server.addOrgUser("1", "carl.app.etp", "Carl Chief");
        server.addOrgUser("11", "bob.app.etp", "Bob Builder");
        assertEquals(-1, login());

        Result root = new Result();
        manager.getRoot(root);
        @SuppressWarnings("unchecked")
        List<YYOrgStruct> level = (List<YYOrgStruct>) root.value();
        // The root call yields four entries, while the store lists three children of department 1.
        assertEquals(4, level.size());
        List<YYOrgStruct> stored = manager.queryStruct("1");
        assertEquals(3, stored.size());
        assertEquals("Research", stored.get(0).getName());
        // Research has Labs beneath it, so it is not a leaf. Sales has no children, so it is.
        assertFalse(stored.get(0).isLeaf());
        assertTrue(stored.get(1).isLeaf());
        // The user id is stored without the ".app.etp" suffix that the server was seeded with.
        assertEquals("carl", stored.get(2).getId());
        assertTrue(stored.get(2).isUser());

        Result research = new Result();
        manager.getOrgStruct(stored.get(0).getId(), research);
        research.value();
        List<YYOrgStruct> below = manager.queryStruct("11");
        // Only after Research is fetched does the store hold its children: Labs, then bob.
        assertEquals(2, below.size());
        assertEquals("Labs", below.get(0).getName());
        assertEquals("bob", below.get(1).getId());
        // departments first, then users
        List<YYOrgStruct> found = manager.queryStructByKey("r");
        // Key "r" matches Research, Bob Builder and Carl Chief by name, while Sales and Labs
        // contain no "r".
        assertEquals(3, found.size());
        assertEquals("Research", found.get(0).getName());
        assertEquals("Bob Builder", found.get(1).getName());
        assertEquals("Carl Chief", found.get(2).getName());

        Result unknown = new Result();
        manager.getOrgStruct("99", unknown);
        // Fetching an id the server does not know reports code 0 instead of -1.
        assertEquals(0, unknown.code());
    }
}
