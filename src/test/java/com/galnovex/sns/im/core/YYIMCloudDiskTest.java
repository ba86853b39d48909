/*
 * Drives the SDK's cloud-disk API against the test IM server and checks both callback results and
 * what ends up in the local store. Each test logs in, loads a disk root with load(), which picks
 * the loader from the folder and owner and polls until the stored listing is complete, then issues
 * operations whose Result is expected to give -1 on success or a numeric error code. Deleting
 * every CloudFileDBTable row and loading again shows that a change reached the server and is not
 * only a local row. The tests cover the personal disk, the public disk with its manager rights, a
 * group disk changed by another member, search, and a repeated upload.
 */
package com.galnovex.sns.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnovex.sns.im.db.CloudFileDBTable;
import com.galnovex.sns.im.entity.YYCloudFile;
import com.galnovex.sns.im.util.CommonConstants;
import com.galnovex.sns.im.util.message.MessageResUploadTask;
import com.galnovex.uap.sns.protocol.packet.attachment.DirectoryOperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationPacket;
import com.galnovex.uap.sns.protocol.packet.attachment.OperationResultPacket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The cloud disk: personal, public and group disks loaded from the server, folders and files
 * created, renamed, moved and deleted there, uploads and search.
 */
public class YYIMCloudDiskTest extends ImServerTestBase {

    /**
     * Owner value for the personal disk; load() compares against it to choose loadPersonCloudFile
     * for the root.
     */
    private static final String PERSON = CommonConstants.CLOUD_DISK_PERSON_OWNER;

    /**
     * Owner value for the public disk; at the root it selects loadPubCloudFile.
     */
    private static final String PUB = CommonConstants.CLOUD_DISK_PUB_OWNER;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The file is filled with zero bytes of the given length; the length is what the server
     * listing later reports as size, e.g. 20000 for report.pdf.
     */
    private File file(String name, int size) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Loads the folder from the server and waits until the store holds that many entries in it and
     * the folder has the listing's time, which the SDK stores after the entries; before that, an
     * empty folder looks the same as a loaded one.
     */
    private List<YYCloudFile> load(String dirId, final String owner, final int count) throws Exception {
        final String folder = dirId;
        // Each disk kind has its own root loader; a root with any other owner is treated as a
        // group id, and every non-root folder goes through loadCloudFile.
        if ("root".equals(dirId) && PERSON.equals(owner)) {
            manager.loadPersonCloudFile(dirId);
        } else if ("root".equals(dirId) && PUB.equals(owner)) {
            manager.loadPubCloudFile(dirId);
        } else if ("root".equals(dirId)) {
            manager.loadGroupCloudFile(owner, dirId);
        } else {
            manager.loadCloudFile(dirId, owner);
        }
        // The check needs the folder's own row with a nonzero modify date as well as the entry
        // count, so waiting for 0 entries does not pass before the listing has arrived.
        await(count + " entries in " + dirId, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                YYCloudFile loaded = YYIMChatDBUtil.queryCloudFile(folder, owner);
                return loaded != null && loaded.getModifyDate() != 0 && manager.queryCloudFile(folder, owner).size() == count;
            }
        });
        return manager.queryCloudFile(dirId, owner);
    }

    /**
     * Throws instead of returning null, so a missing entry fails the test with its name and the
     * list size.
     */
    private static YYCloudFile named(List<YYCloudFile> files, String name) {
        for (YYCloudFile file : files) {
            if (name.equals(file.getName())) {
                return file;
            }
        }
        throw new AssertionError(name + " not in " + files.size() + " entries");
    }

    @Test
    public void personalFoldersAndFilesAreChangedOnTheServer() throws Exception {
        // The tests expect -1 from a successful call, here the login.
        assertEquals(-1, login());
        // Waits for the empty root listing to be stored, so the later queries run against a loaded
        // folder.
        load("root", PERSON, 0);
        Result created = new Result();
        manager.createCloudFile("Docs", PERSON, "root", created);
        assertEquals(-1, created.code());
        Result createdOld = new Result();
        manager.createCloudFile("Old", PERSON, "root", createdOld);
        assertEquals(-1, createdOld.code());
        // The new folders' ids are read by name from the stored listing of the root.
        String docs = named(manager.queryCloudDirFile("root", PERSON), "Docs").getId();
        String old = named(manager.queryCloudDirFile("root", PERSON), "Old").getId();
        // an upload whose callback fails, as one touching a view off the UI thread does, does not
        // stop the uploads after it
        final CountDownLatch failed = new CountDownLatch(1);
        // The path points to a file that was never created, so the upload fails and onError runs;
        // throwing from it checks that the next upload is still carried out.
        manager.uploadCloudFileWithRes(PERSON, docs, new File(tmp.getRoot(), "gone.pdf").getPath(), new Result() {
            @Override
            public void onError(int errno, String errMsg) {
                failed.countDown();
                throw new IllegalStateException("view touched off the UI thread");
            }
        });
        // Waits up to 20 seconds for the failing callback before the real upload is started.
        assertTrue(failed.await(20, TimeUnit.SECONDS));
        File report = file("report.pdf", 20000);
        Result uploaded = new Result();
        manager.uploadCloudFileWithRes(PERSON, docs, report.getPath(), uploaded);
        assertEquals(-1, uploaded.code());
        YYCloudFile stored = named(manager.queryCloudFile(docs, PERSON), "report.pdf");
        // The stored entry keeps the path the file was uploaded from.
        assertEquals(report.getPath(), stored.getLocalPath());

        Result renamed = new Result();
        manager.reNameCloudFile(stored.getId(), docs, PERSON, "q3.pdf", renamed);
        // A rename's Result value holds the new name.
        assertEquals("q3.pdf", renamed.value());
        Result moved = new Result();
        manager.moveCloudFile(stored.getId(), docs, PERSON, "root", moved);
        assertEquals(-1, moved.code());
        Result renamedDir = new Result();
        manager.reNameCloudDirFile(docs, PERSON, "Papers", renamedDir);
        assertEquals(-1, renamedDir.code());
        Result movedDir = new Result();
        // Moves folder Old into Docs, which was renamed Papers just before; its id is unchanged.
        manager.moveCloudDirFile(old, PERSON, docs, movedDir);
        assertEquals(-1, movedDir.code());

        // the server holds the changes
        YYIMDBHandler.getInstance().delete(CloudFileDBTable.CONTENT_URI, null, null);
        // The root now holds two entries: Papers (the renamed Docs) and q3.pdf, moved out of it.
        List<YYCloudFile> root = load("root", PERSON, 2);
        assertTrue(named(root, "Papers").isDir());
        assertEquals(20000, named(root, "q3.pdf").getSize());
        // Old is found under Papers through the folder's original id.
        assertEquals("Old", load(docs, PERSON, 1).get(0).getName());

        Result deleted = new Result();
        // The file now sits in the root, so the root is passed as its parent.
        manager.deleteCloudFile(stored.getId(), "root", PERSON, deleted);
        assertEquals(-1, deleted.code());
        Result deletedDir = new Result();
        manager.deleteCloudDirFile(old, PERSON, deletedDir);
        assertEquals(-1, deletedDir.code());
        // Both deletes already change the store: the root keeps only Papers and Papers is left
        // empty.
        assertEquals(1, manager.queryCloudFile("root", PERSON).size());
        assertEquals(0, manager.queryCloudFile(docs, PERSON).size());
        YYIMDBHandler.getInstance().delete(CloudFileDBTable.CONTENT_URI, null, null);
        // Loading from the server again confirms that only Papers is left.
        assertEquals("Papers", load("root", PERSON, 1).get(0).getName());
    }

    @Test
    public void publicAndGroupDisksAreLoadedAndSearched() throws Exception {
        // Alice is made a public-disk manager on the server before she logs in.
        server.addCloudDiskManager(ALICE);
        assertEquals(-1, login());
        load("root", PUB, 0);
        // Manager rights are polled separately, since the root listing can be stored before they
        // arrive.
        await("manager rights loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getYmSettings().isCloudDiskPublicManager("alice");
            }
        });
        // a file already on the file service, e.g. one sent in a chat, is put on the disk
        File guide = file("Guide.pdf", 5000);
        // The file is first sent to the file service as a chat attachment to bob; its download
        // path then serves as the disk entry's id.
        MessageResUploadTask upload = new MessageResUploadTask();
        assertTrue(upload.upload(guide, "bob", "", false, false, false));
        Result saved = new Result();
        // This call adds the already uploaded file to the disk by its path instead of sending the
        // bytes again.
        manager.uploadCloudFileWithoutRes(upload.getDownLoadPath(), PUB, "root", guide.getPath(), saved);
        assertEquals(-1, saved.code());
        YYIMDBHandler.getInstance().delete(CloudFileDBTable.CONTENT_URI, null, null);
        assertEquals("Guide.pdf", load("root", PUB, 1).get(0).getName());

        Result found = new Result();
        manager.searchCloudFile(PUB, "guide", found);
        @SuppressWarnings("unchecked")
        List<YYCloudFile> files = (List<YYCloudFile>) found.value();
        // The search hit has the file-service path as its id, so the disk entry reuses the earlier
        // upload.
        assertEquals(upload.getDownLoadPath(), files.get(0).getId());
        Result none = new Result();
        manager.searchCloudFile(PERSON, "guide", none);
        // A search with no match, here on the personal disk, gives code 8003.
        assertEquals(8003, none.code());

        // another member changes the group's disk; loading it again follows
        Peer bob = peer("bob");
        DirectoryOperationPacket create = new DirectoryOperationPacket();
        create.setOperation(OperationPacket.Operation.create);
        // The packet's owner is the group's full conference address, while load() is given the
        // short group id "team".
        create.setOwner("team.app.etp@conference.127.0.0.1");
        create.setNewDirId("root");
        create.setName("Plans");
        OperationResultPacket plans = bob.connection.createPacketCollectorAndSend(create).nextResultOrThrow();
        assertEquals("Plans", load("root", "team", 1).get(0).getName());
        DirectoryOperationPacket delete = new DirectoryOperationPacket();
        delete.setOperation(OperationPacket.Operation.delete);
        delete.setOwner(create.getOwner());
        // The delete names the folder by the directory id from the create reply.
        delete.setDirId(plans.getDirectory().getDirId());
        bob.connection.createPacketCollectorAndSend(delete).nextResultOrThrow();
        // A count of 0 makes load() wait until the deleted folder is gone from the stored listing.
        load("root", "team", 0);
    }

    @Test
    public void publicDiskIsChangedOnlyByItsManagersAndAFileIsPutOnlyOnceInAFolder() throws Exception {
        assertEquals(-1, login());
        load("root", PUB, 0);
        Result refused = new Result();
        // Before alice is a manager, creating a folder on the public disk gives 8006.
        manager.createCloudFile("Rules", PUB, "root", refused);
        assertEquals(8006, refused.code());
        assertFalse(manager.getYmSettings().isCloudDiskPublicManager("alice"));

        server.addCloudDiskManager(ALICE);
        // The root is loaded again so the newly granted manager rights are fetched.
        load("root", PUB, 0);
        await("manager rights loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.getYmSettings().isCloudDiskPublicManager("alice");
            }
        });
        Result created = new Result();
        manager.createCloudFile("Rules", PUB, "root", created);
        assertEquals(-1, created.code());

        File rules = file("rules.txt", 100);
        Result uploaded = new Result();
        manager.uploadCloudFileWithRes(PUB, "root", rules.getPath(), uploaded);
        assertEquals(-1, uploaded.code());
        // The stored entry's id is the attachment id used for the repeated upload.
        String attachId = named(manager.queryCloudFile("root", PUB), "rules.txt").getId();
        Result twice = new Result();
        // Putting the same attachment into the same folder a second time gives code 8002.
        manager.uploadCloudFileWithoutRes(attachId, PUB, "root", rules.getPath(), twice);
        assertEquals(8002, twice.code());
    }
}
