/*
 * Robolectric tests that drive the activity's and AliYunSDK's upload and download calls against an
 * OssServer the test starts. They check the one reply each call sends to Unity and the bytes
 * stored or written.
 */
package com.brimemex.syzdint;

import static org.junit.Assert.*;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.OssServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMemoryShadow.class)
public class AliYunTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private OssServer server;
    private MainActivity activity;
    private File file;

    @Before
    public void setUp() throws IOException {
        // The message list is static, so replies left by an earlier test would be read as this
        // test's.
        UnityPlayer.messages.clear();
        // The server accepts the key game-key; an init with other-key is refused below.
        server = new OssServer(0, "game-key");
        activity = MainActivityTest.start(4096);
        // A small known payload, so uploads can be compared byte for byte.
        file = folder.newFile("save.dat");
        Files.write(file.toPath(), "saved game".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Stopped so each test starts with a fresh server and an empty object map.
        server.stop();
    }

    private static String awaitMessage() throws InterruptedException {
        // Polls up to 300 times at 50 ms, about 15 s, before asserting that exactly one reply
        // arrived.
        for (int i = 0; i < 300 && UnityPlayer.messages.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, UnityPlayer.messages.size());
        String message = MainActivityTest.last();
        // Cleared so the next call waits for a new reply instead of returning this one.
        UnityPlayer.messages.clear();
        return message;
    }

    @Test
    public void uploadsReachTheBucketTheyName() throws InterruptedException {
        activity.InitAliYunByData("game-key", "secret", server.endpoint(), "saves");
        // UploadFile puts the key under the bucket given at init, so player/1.dat lands at
        // saves/player/1.dat.
        activity.UploadFile("player/1.dat", file.getPath());
        assertEquals("OneSDKListener.SDKCallbackUnity:aliyun_upload:key=player/1.dat,result=0", awaitMessage());
        assertEquals("saved game", new String(server.objects.get("saves/player/1.dat"), StandardCharsets.UTF_8));

        // UpLoadFileBucket names its own bucket; the reply carries only the key, not the bucket.
        activity.UpLoadFileBucket("shots", "2.dat", file.getPath());
        assertEquals("OneSDKListener.SDKCallbackUnity:aliyun_upload:key=2.dat,result=0", awaitMessage());
        assertTrue(server.objects.containsKey("shots/2.dat"));
    }

    @Test
    public void failedOrEarlyUploadsReportOrOnlyLog() throws InterruptedException {
        // Before any init an upload sends no reply; the 300 ms sleep gives one time to show up.
        activity.UploadFile("early.dat", file.getPath());
        Thread.sleep(300);
        assertTrue(UnityPlayer.messages.isEmpty());

        activity.InitAliYunByData("game-key", "secret", server.endpoint(), "saves");
        // A missing local file and a refused key both report result=5, and nothing is stored.
        activity.UploadFile("missing.dat", file.getPath() + ".absent");
        assertEquals("OneSDKListener.SDKCallbackUnity:aliyun_upload:key=missing.dat,result=5", awaitMessage());

        activity.InitAliYunByData("other-key", "secret", server.endpoint(), "saves");
        activity.UploadFile("refused.dat", file.getPath());
        assertEquals("OneSDKListener.SDKCallbackUnity:aliyun_upload:key=refused.dat,result=5", awaitMessage());
        assertTrue(server.objects.isEmpty());
    }

    @Test
    public void downloadWritesToTheGivenPathOrReportsAMissingObject() throws InterruptedException, IOException {
        server.objects.put("saves/player/1.dat", "from the cloud".getBytes(StandardCharsets.UTF_8));
        AliYunSDK aliyun = new AliYunSDK(activity);
        // Downloads go through a separate AliYunSDK instance with its own init.
        aliyun.InitAliYunByData("game-key", "secret", server.endpoint(), "saves");
        File target = new File(folder.getRoot(), "restored.dat");
        aliyun.DownloadFile("saves", "player/1.dat", target.getPath(), true);
        assertEquals("OneSDKListener.SDKCallbackUnity:aliyun_download:key=player/1.dat,result=0", awaitMessage());
        assertEquals("from the cloud", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

        aliyun.DownloadFile("saves", "absent.dat", target.getPath(), true);
        assertEquals("OneSDKListener.SDKCallbackUnity:aliyun_download:key=absent.dat,result=5", awaitMessage());

        // A target whose parent directory does not exist also fails with result=5.
        aliyun.DownloadFile("saves", "player/1.dat", new File(folder.getRoot(), "absent/restored.dat").getPath(), true);
        assertEquals("OneSDKListener.SDKCallbackUnity:aliyun_download:key=player/1.dat,result=5", awaitMessage());
    }
}
