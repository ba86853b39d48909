/*
 * Tests public accounts. The server is seeded with accounts, then the test searches, follows,
 * reloads and removes them through the manager, with each call's code read from a Result. It also
 * checks that article messages posted by a followed account are stored with their cover images
 * downloaded. Covers are uploaded first through the upload task, and their download paths are used
 * as cover ids inside the article JSON. The follow helper waits until the account is stored
 * locally, so later queries see it.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galnovex.sns.im.db.PubAccountDBTable;
import com.galnovex.sns.im.entity.YYMessage;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.util.message.MessageResUploadTask;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

/**
 * Public accounts: search, follow, load and remove, and the article messages they post.
 */
public class YYIMPubAccountTest extends ImServerTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The follow must return -1, and the helper then waits until the account appears in the local
     * store, which happens asynchronously.
     */
    private void follow(final String id) throws Exception {
        Result followed = new Result();
        manager.followPubAccount(id, followed);
        assertEquals(-1, followed.code());
        await("followed account stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.queryPubAccount(id) != null;
            }
        });
    }

    @Test
    public void accountsAreFoundFollowedLoadedAndRemoved() throws Exception {
        server.addPubAccount("news.app.etp", "Daily News");
        server.addPubAccount("newsroom.app.etp", "Press Room");
        server.addPubAccount("weather.app.etp", "Weather");
        assertEquals(-1, login());

        Result found = new Result();
        // "NEWS" matches "news" and "newsroom" but not "weather". Since "Press Room" does not
        // contain the word, that match comes through the id, and case is ignored.
        manager.searchPubAccountByKey("NEWS", found);
        @SuppressWarnings("unchecked")
        List<YYPubAccount> accounts = (List<YYPubAccount>) found.value();
        assertEquals(2, accounts.size());
        // Account ids come back without the ".app.etp" suffix, with news listed before newsroom.
        assertEquals("news", accounts.get(0).getAccountId());
        assertEquals("Press Room", accounts.get(1).getName());
        Result none = new Result();
        manager.searchPubAccountByKey("zed", none);
        // A search with no matches returns code 1010.
        assertEquals(1010, none.code());

        follow("news");
        assertEquals("Daily News", manager.queryPubAccount("news").getName());
        // the followed accounts come from the server again
        YYIMDBHandler.getInstance().delete(PubAccountDBTable.CONTENT_URI, null, null);
        manager.loadPubAccouts();
        await("accounts loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.queryPubAccounts().size() == 1;
            }
        });

        Result removed = new Result();
        manager.removePubAccount("news", removed);
        assertEquals(-1, removed.code());
        assertNull(manager.queryPubAccount("news"));
        Result again = new Result();
        manager.removePubAccount("news", again);
        // Removing an account that is no longer followed returns 7001.
        assertEquals(7001, again.code());
    }

    @Test
    public void articleMessagesAreStoredWithTheirCovers() throws Exception {
        server.addPubAccount("news.app.etp", "Daily News");
        assertEquals(-1, login());
        follow("news");
        String[] covers = new String[2];
        byte[][] images = new byte[2][];
        for (int i = 0; i < 2; i++) {
            // The sizes are 3000 and 3001 and the seeds are 0 and 1, so the two covers have
            // different bytes and cannot be mistaken for each other.
            images[i] = new byte[3000 + i];
            new Random(i).nextBytes(images[i]);
            File file = tmp.newFile("cover" + i + ".jpg");
            Files.write(file.toPath(), images[i]);
            MessageResUploadTask upload = new MessageResUploadTask();
            upload.upload(file, "alice", "", false, true, false);
            // The upload's download path serves as the cover id placed in the article JSON.
            covers[i] = upload.getDownLoadPath();
        }

        // Type 16 carries one article object and type 32 carries a JSON array of two articles.
        server.postPubAccountMessage("news.app.etp", 16, article(covers[0]));
        server.postPubAccountMessage("news.app.etp", 32, "[" + article(covers[0]) + "," + article(covers[1]) + "]");
        await("both messages stored with their covers", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<YYMessage> messages = YYIMChatDBUtil.queryMessages("news");
                return messages.size() == 2 && byType(messages, 16).getRes_local() != null
                        && byType(messages, 32).getRes_local() != null && new JSONObject(byType(messages, 32).getRes_local()).length() == 2;
            }
        });
        List<YYMessage> messages = YYIMChatDBUtil.queryMessages("news");
        YYMessage single = byType(messages, 16);
        YYMessage batch = byType(messages, 32);
        assertEquals(1, single.getRes_status());
        assertEquals(1, batch.getRes_status());
        // Messages from a public account are stored with chat type "pubaccountchat".
        assertEquals("pubaccountchat", single.getChat_type());
        assertEquals("Today", single.getChatContent().getMessagePubContent().getTitle());
        assertEquals(2, batch.getChatContent().getPubContentMap().size());
        assertArrayEquals(images[0], Files.readAllBytes(new File(single.getRes_local()).toPath()));
        JSONObject local = new JSONObject(batch.getRes_local());
        for (int i = 0; i < 2; i++) {
            // The local-path map is keyed by cover id, and each path must hold that cover's exact
            // bytes.
            assertArrayEquals(images[i], Files.readAllBytes(new File(local.getString(covers[i])).toPath()));
        }
    }

    /**
     * This expects exactly two messages and returns the second whenever the first is not of the
     * requested type.
     */
    private static YYMessage byType(List<YYMessage> messages, int type) {
        return messages.get(0).getType() == type ? messages.get(0) : messages.get(1);
    }

    private static String article(String cover) {
        // The url embeds the cover id, so two articles built from different covers differ in more
        // than the cover field.
        return "{\"title\":\"Today\",\"coverThumbId\":\"" + cover + "\",\"url\":\"http://news.example/" + cover + "\"}";
    }
}
