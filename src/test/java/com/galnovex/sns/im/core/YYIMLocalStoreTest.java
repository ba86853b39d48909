/*
 * Writes the kinds of records the SDK gets from the server directly through its DB utils and
 * providers, then reads them back through the managers, with no network traffic. Each test starts
 * with alice as the session user, which matters because rosters and public accounts are kept per
 * user. The tests cover filtering of roster entries by subscription state, users built from
 * vCards, chat groups with their members, public accounts, org-structure levels, cloud files that
 * keep a local path across updates, and the upgrade of a bare version-20 schema.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galnovex.sns.im.db.BaseSqLiteOpenHelper;
import com.galnovex.sns.im.db.UserDBTable;
import com.galnovex.sns.im.entity.YYChatGroup;
import com.galnovex.sns.im.entity.YYChatGroupMember;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.entity.YYOrgStruct;
import com.galnovex.sns.im.entity.YYPubAccount;
import com.galnovex.sns.im.entity.YYRoster;
import com.galnovex.sns.im.entity.YYUser;
import com.galnovex.sns.im.provider.UserProvider;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.MucMemberItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.PubaccountItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.RosterItem;
import com.galnovex.uap.sns.protocol.packet.IQ.entity.UserItem;
import com.galnovex.uap.sns.protocol.packet.IQ.organization.OrgItemEntity;
import com.galnovex.uap.sns.protocol.packet.IQ.vcard.VCardEntity;
import com.galnovex.uap.sns.protocol.packet.attachment.entity.AttachmentItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Contacts, users, chat groups, public accounts, org structure and cloud files stored and read
 * through the providers and DB utils, as the SDK does with what the server sends.
 */
public class YYIMLocalStoreTest extends ImServerTestBase {

    @Before
    public void setUser() {
        // Rosters and public accounts are stored under the current user, so every test starts as
        // alice.
        YYIMSessionManager.getInstance().setUserId("alice");
    }

    private static RosterItem rosterItem(String jid, String name, String subscription, int ask, int recv) {
        RosterItem item = new RosterItem();
        item.setJid(jid);
        item.setName(name);
        item.setSubscription(subscription);
        item.setAsk(ask);
        item.setRecv(recv);
        // Every item gets the groups "work" and "golf", which read back joined as "work,golf".
        item.setGroups(Arrays.asList("work", "golf"));
        return item;
    }

    private static YYUser user(String id, String nickname) {
        VCardEntity vcard = new VCardEntity();
        // The vCard carries a full address; the stored user id is its first part, so
        // "bob.app.etp@…" becomes "bob".
        vcard.setJid(id + ".app.etp@chat-server.example");
        vcard.setNickname(nickname);
        vcard.setMobile("13800000000");
        vcard.setPhoto("photo-" + id);
        return new YYUser(vcard);
    }

    @Test
    public void rostersAreStoredAndOnlineStateSurvivesResync() {
        // Bob is a mutual friend ("both"), carl has a sent request (ask 1) and dan a received one
        // (recv 1); only bob counts as a friend.
        YYIMRosterDBUtil.bulkUpdateRosters(Arrays.asList(
                new YYRoster(rosterItem("bob.app.etp@chat-server.example", "Bobby", "both", 0, 0)),
                new YYRoster(rosterItem("carl.app.etp@chat-server.example", "Carl", "none", 1, 0)),
                new YYRoster(rosterItem("dan.app.etp@chat-server.example", "Dan", "none", 0, 1))));

        List<YYRoster> friends = YYIMRosterManager.getInstance().getRosters();
        assertEquals(1, friends.size());
        YYRoster bob = friends.get(0);
        assertEquals("bob", bob.getRosterId());
        assertEquals("Bobby", bob.getName());
        assertEquals("work,golf", bob.getGroups());
        // sent request (carl) is listed with the friends, received one (dan) is an invite
        assertEquals(2, YYIMRosterManager.getInstance().getRostersContainAsk().size());
        assertEquals("dan", YYIMRosterManager.getInstance().getInvites().get(0).getRosterId());
        assertEquals(1, YYIMRosterManager.getInstance().getNewFriendsCount());
        assertEquals(1, manager.getNewFriendsCount());
        // An unknown id gives an empty roster object with a null id, not null itself.
        assertTrue(YYIMRosterManager.getInstance().getRosterById("nobody").getRosterId() == null);

        // Bob's online state is set to 1 before the resync, to show that a fresh roster from the
        // server updates the name but keeps that state.
        YYIMProviderHandler.getInstance().getRosterProvider().updateRosterState("bob", 0, 1);
        YYIMRosterDBUtil.bulkUpdateRosters(Collections.singletonList(
                new YYRoster(rosterItem("bob.app.etp@chat-server.example", "Bob", "both", 0, 0))));
        bob = YYIMRosterManager.getInstance().getRosterById("bob");
        assertEquals("Bob", bob.getName());
        assertEquals(1, bob.getAndroidState());

        YYIMRosterDBUtil.deleteRosters(Collections.singletonList("bob"));
        assertTrue(YYIMRosterManager.getInstance().getRosters().isEmpty());
    }

    @Test
    public void usersAreStoredFromVCardsAndUpdated() {
        UserProvider.insertOrUpdateUser(user("bob", "Bob"));
        YYUser bob = manager.queryUser("bob");
        assertEquals("bob", bob.getUserId());
        assertEquals("Bob", bob.getName());
        assertEquals("13800000000", bob.getMobile());
        assertEquals("photo-bob", bob.getAvatar());

        bob.setName("Robert");
        // Saving a known user updates the existing row; the count of 1 below shows no second row
        // was added.
        UserProvider.insertOrUpdateUser(bob);
        assertEquals("Robert", manager.queryUser("bob").getName());
        // The user's name maps back to the vCard nickname.
        assertEquals("Robert", bob.toVcardEntity().getNickname());
        Cursor cursor = YYIMDBHandler.getInstance().query(UserDBTable.CONTENT_URI, UserDBTable.ALL_COLUMNS,
                null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void chatGroupsAreStoredWithTheirMembers() {
        YYIMChatDBUtil.insertorUpdateChatGroup(new YYChatGroup("team", "Team"), true);
        UserProvider.insertOrUpdateUser(user("bob", "Bob"));
        UserProvider.insertOrUpdateUser(user("carl", "Carl"));
        for (String id : new String[]{"bob", "carl"}) {
            MucMemberItem item = new MucMemberItem();
            item.setJid(id + ".app.etp@chat-server.example");
            // Member rows carry only the address, so their names come from the user rows stored
            // above.
            YYIMChatDBUtil.insertOrUpdateMember(new YYChatGroupMember(item, "team"), false);
        }

        assertEquals("Team", manager.getChatGroupById("team").getChatGroupName());
        assertEquals(1, manager.getChatGroups().size());
        List<YYChatGroupMember> members = manager.getChatGroupMemberByid("team");
        assertEquals(2, members.size());
        // Members are listed bob first, then carl.
        assertEquals("bob", members.get(0).getMemberId());
        // the member row has no name of its own, so the user's name is shown
        assertEquals("Carl", members.get(1).getName());

        YYIMChatDBUtil.deleteMember("bob", "team", false);
        assertEquals(1, manager.getChatGroupMemberByid("team").size());
        YYIMChatDBUtil.deleteChatGroup("team", false);
        assertNull(manager.getChatGroupById("team"));
    }

    @Test
    public void pubAccountsAreStoredPerUser() {
        PubaccountItem item = new PubaccountItem();
        item.setJid("news.app.etp@pubaccount.chat-server.example");
        item.setName("News");
        YYIMChatDBUtil.bulkUpdatePubAccounts(Collections.singletonList(new YYPubAccount(item)));

        assertEquals("News", manager.queryPubAccount("news").getName());
        assertEquals("news", manager.queryPubAccounts().get(0).getAccountId());
        YYIMSessionManager.getInstance().setUserId("dave");
        // Dave sees no public accounts, since the one stored belongs to alice.
        assertTrue(manager.queryPubAccounts().isEmpty());
        YYIMSessionManager.getInstance().setUserId("alice");

        // The delete returns the number of rows removed, one here.
        assertEquals(1, YYIMChatDBUtil.deletePubAccount("news"));
        assertNull(manager.queryPubAccount("news"));
    }

    @Test
    public void orgStructLevelsAreStoredAndListedDepartmentsFirst() {
        // the reply to the root level: the root itself, a department and a user
        YYOrgStruct root = new YYOrgStruct();
        // The root level reply includes the root node itself, stored here with no parent.
        root.setId("1");
        root.setName("Corp");
        YYIMChatDBUtil.insertOrUpdateStruct(root);
        OrgItemEntity dept = new OrgItemEntity();
        dept.setId("10");
        dept.setName("R&D");
        YYIMChatDBUtil.insertOrUpdateStruct(new YYOrgStruct(dept, "1"));
        UserItem bob = new UserItem();
        bob.setJid("bob.app.etp@chat-server.example");
        bob.setName("Bob");
        YYIMChatDBUtil.insertOrUpdateStruct(new YYOrgStruct(bob, "1"));

        // The children of "1" are listed without the root, department before user, whatever order
        // they were stored in.
        List<YYOrgStruct> level = manager.queryStruct("1");
        assertEquals(2, level.size());
        assertEquals("10", level.get(0).getId());
        assertFalse(level.get(0).isUser());
        assertEquals("bob", level.get(1).getId());
        assertTrue(level.get(1).isUser());

        // loading the department's own level renames it but keeps its place in the tree
        YYOrgStruct parent = new YYOrgStruct();
        parent.setId("10");
        parent.setName("Research");
        // Stored again without a parent, the department takes the new name and keeps parent "1",
        // as the next query shows.
        YYIMChatDBUtil.insertOrUpdateStruct(parent);
        assertEquals("Research", manager.queryStruct("1").get(0).getName());

        // The partial key "bo" is enough to find bob.
        assertEquals("bob", manager.queryStructByKey("bo").get(0).getId());
    }

    @Test
    public void cloudFilesAreStoredAndKeepTheirLocalPath() {
        AttachmentItem attachment = new AttachmentItem();
        attachment.setAttachId("a1");
        attachment.setName("plan.doc");
        attachment.setSize(2048);
        attachment.setCreationDate(new Date(1000L));
        // The owner "app.etp" is turned into the public-disk owner value, as the next line checks.
        YYCloudFile file = new YYCloudFile("root", "app.etp", attachment);
        assertEquals(CommonConstants.CLOUD_DISK_PUB_OWNER, file.getParentOwner());
        YYIMChatDBUtil.insertOrUpdateCloudFile(file);
        // The local path is set separately from the server's data, after the row exists.
        manager.updateCloudFileLocalPath("a1", "root", CommonConstants.CLOUD_DISK_PUB_OWNER, "/sdcard/plan.doc");

        // the server sends the file again, renamed
        attachment.setName("plan-v2.doc");
        // The same attachment id sent again updates the existing row, so there is still one file,
        // now renamed, with its local path kept.
        YYIMChatDBUtil.insertOrUpdateCloudFile(new YYCloudFile("root", "app.etp", attachment));

        List<YYCloudFile> files = manager.queryCloudFile("root", CommonConstants.CLOUD_DISK_PUB_OWNER);
        assertEquals(1, files.size());
        assertEquals("plan-v2.doc", files.get(0).getName());
        assertEquals(2048, files.get(0).getSize());
        assertEquals("/sdcard/plan.doc", files.get(0).getLocalPath());
        assertFalse(files.get(0).isDir());

        YYIMChatDBUtil.deleteCloudFile("a1", "root", CommonConstants.CLOUD_DISK_PUB_OWNER);
        assertTrue(manager.queryCloudFile("root", CommonConstants.CLOUD_DISK_PUB_OWNER).isEmpty());
    }

    @Test
    public void aVersion20DatabaseIsUpgradedToTheSchemaOfANewOne() {
        // the version-20 tables as the upgrade steps find them
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE chats (_id INTEGER PRIMARY KEY AUTOINCREMENT,pid TEXT,chat_type TEXT)");
        db.execSQL("CREATE TABLE rosters (_id INTEGER PRIMARY KEY AUTOINCREMENT,user_jid TEXT,jid TEXT)");
        db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT,jid TEXT)");
        // Runs the upgrade steps from the version-20 constant up to the newer one directly on this
        // database.
        BaseSqLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication()).onUpgrade(db,
                BaseSqLiteOpenHelper.DATABASE_VERSION_150416, BaseSqLiteOpenHelper.DATABASE_VERSION_150825);

        ContentValues chat = new ContentValues();
        chat.put("pid", "p1");
        // These inserts only succeed if the upgrade added the ISAT and UUID columns to chats.
        chat.put("ISAT", 1);
        chat.put("UUID", "u1");
        assertTrue(db.insert("chats", null, chat) > 0);
        ContentValues upload = new ContentValues();
        upload.put("ID", "u1");
        // The file_http table is expected to be created by the upgrade.
        assertTrue(db.insert("file_http", null, upload) > 0);
        ContentValues roster = new ContentValues();
        roster.put("user_jid", "alice");
        roster.put("jid", "bob");
        assertTrue(db.insert("rosters", null, roster) > 0);
        // A second identical roster row is refused (insert gives -1), so the upgraded rosters
        // table does not accept a repeated user and contact pair.
        assertEquals(-1, db.insert("rosters", null, roster));
        db.close();
    }
}
