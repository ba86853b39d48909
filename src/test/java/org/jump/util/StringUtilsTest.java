package org.jump.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void splitsFullAndBareAddresses() {
        String full = "alice.app.etp@chat-server/android-v2.1";
        assertEquals("alice.app.etp", StringUtils.parseName(full));
        assertEquals("chat-server", StringUtils.parseServer(full));
        assertEquals("android-v2.1", StringUtils.parseResource(full));
        assertEquals("alice.app.etp@chat-server", StringUtils.parseBareAddress(full));
        assertEquals("alice", StringUtils.parseBareName(full));

        // A bare id has no name or server part, but is its own bare name.
        assertEquals("", StringUtils.parseName("alice"));
        assertEquals("", StringUtils.parseServer("alice"));
        assertEquals("", StringUtils.parseResource("alice"));
        assertEquals("alice", StringUtils.parseBareName("alice.app.etp"));
        assertEquals("gid", StringUtils.parseBareName("gid.app.etp@conference.chat-server/bob.app.etp"));
    }
}
