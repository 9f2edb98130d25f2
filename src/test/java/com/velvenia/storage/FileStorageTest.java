/*
 * Robolectric tests of FileStorage: upload, query, delete and download through the test server,
 * plus push registration. setUp starts MainActivity, which sets up the SDK, then creates the
 * upload manager and downloader and sets the account each operation signs with. Each operation
 * answers Unity with a message "SDKCallback.<method> json", and answer() settles and parses the
 * last one. The tests compare its code with ErrorCode values and check the returned ids, URLs and
 * file contents.
 */
package com.velvenia.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.valvivik.wdt.MainActivity;
import com.valvivik.wdt.TestSupport;
import com.velvenia.sdo.utils.ErrorCode;
import com.velvenia.sdo.utils.XGPushUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Unity's file storage on the stand-in sign server and file cloud, and push registration. */
@RunWith(RobolectricTestRunner.class)
public class FileStorageTest {
	/**
	 * setUp sets this field's account to loginId "20001" with role "role-1". Some tests replace
	 * the account to hit other server answers.
	 */
	private FileStorage storage;

	@Before
	public void setUp() {
		TestSupport.server();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.settle();
		UnityPlayer.messages.clear();
		storage = new FileStorage();
		storage.createUploadManager();
		storage.createDownloader();
		storage.setAccount("20001", 1765900000, "session", "role-1");
	}

	/**
	 * Seeding Random with count gives the same content for the same length.
	 */
	private static byte[] bytes(int count) {
		byte[] bytes = new byte[count];
		new Random(count).nextBytes(bytes);
		return bytes;
	}

	/**
	 * The upload is of kind Config.file_photo, with extra "up" passed through to the answer.
	 */
	private JSONObject upload(byte[] bytes) throws Exception {
		File file = File.createTempFile("upload", ".bin");
		Files.write(file.toPath(), bytes);
		storage.upload(Config.file_photo, file.getPath(), "up");
		return answer("OnUploadFile");
	}

	/** Waits for the background work, then gives Unity's last message to method. */
	private static JSONObject answer(String method) throws Exception {
		TestSupport.settle();
		String last = null;
		for (String message : UnityPlayer.messages) {
			if (message.startsWith("SDKCallback." + method + " ")) {
				last = message.substring(message.indexOf(' ') + 1);
			}
		}
		assertNotNull(method, last);
		return new JSONObject(last);
	}

	/**
	 * A download answer gives the local path of the fetched file.
	 */
	private static byte[] read(JSONObject download) throws Exception {
		assertEquals(ErrorCode.SUCCESS, download.getInt("code"));
		return Files.readAllBytes(new File(download.getString("path")).toPath());
	}

	@Test
	public void uploadGivesIdAndUrl() throws Exception {
		JSONObject up = upload(bytes(3000));
		assertEquals(ErrorCode.SUCCESS, up.getInt("code"));
		String id = up.getString("fileId");
		// Ids have the form /photo/, eight digits, /, then 32 hex digits. The URL is the file host
		// followed by the id.
		assertTrue(id, id.matches("/photo/\\d{8}/[0-9a-f]{32}"));
		assertEquals("http://sdofile01-0.file.myqcloud.com" + id, up.getString("url"));
	}

	@Test
	public void queryGivesSizeInKilobytes() throws Exception {
		String id = upload(bytes(5000)).getString("fileId");
		storage.queryObject(id, "q");
		JSONObject query = answer("OnQueryFile");
		assertEquals(ErrorCode.SUCCESS, query.getInt("code"));
		// 5000 bytes is 4.88 kilobytes, reported as 4, so the size is truncated to whole
		// kilobytes.
		assertEquals(4, new JSONObject(query.getString("content")).getInt("size"));
	}

	@Test
	public void deleteThenQueryFails() throws Exception {
		String id = upload(bytes(100)).getString("fileId");
		storage.deleteObject(id, "d");
		assertEquals(ErrorCode.SUCCESS, answer("OnDeleteFile").getInt("code"));
		storage.queryObject(id, "q");
		// After a delete, querying the same id fails.
		assertEquals(ErrorCode.ERROR_FAIL, answer("OnQueryFile").getInt("code"));
	}

	@Test
	public void downloadByUrlAndById() throws Exception {
		byte[] bytes = bytes(70000);
		JSONObject up = upload(bytes);
		storage.download(up.getString("fileId"), up.getString("url"), "url");
		assertArrayEquals(bytes, read(answer("OnDownloadFile")));
		// With an empty URL the download goes by id, and the extra "id" comes back unchanged.
		storage.download(up.getString("fileId"), "", "id");
		JSONObject byId = answer("OnDownloadFile");
		assertEquals("id", byId.getString("extra"));
		assertArrayEquals(bytes, read(byId));
	}

	@Test
	public void downloadOfMissingFileFails() throws Exception {
		storage.download("/photo/20260101/00000000000000000000000000000000", "", "m");
		assertEquals(ErrorCode.ERROR_FAIL, answer("OnDownloadFile").getInt("code"));
	}

	@Test
	public void registerGivesTheTokenGetTokenReturns() {
		// After registering with an access id and key, a token is available, and the last TPush
		// log line ends with it.
		XGPushUtil.setAccessId(2100000001L);
		XGPushUtil.setAccessKey("push-key");
		XGPushUtil.Register();
		TestSupport.settle();
		String token = XGPushUtil.getToken();
		assertNotNull(token);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TPush");
		assertTrue(logs.get(logs.size() - 1).msg.endsWith("：" + token));
	}

	@Test
	public void roleUnderReviewGivesFailDetect() throws Exception {
		// The role "role-review" makes the upload answer ERROR_FAIL_DETECT.
		storage.setAccount("20001", 1765900000, "session", "role-review");
		assertEquals(ErrorCode.ERROR_FAIL_DETECT, upload(bytes(10)).getInt("code"));
	}

	@Test
	public void refusedSignFailsUpload() throws Exception {
		// The server refuses to sign for loginId 20404, so the upload fails with an empty fileId.
		storage.setAccount("20404", 1765900000, "session", "role-1");
		JSONObject up = upload(bytes(10));
		assertEquals(ErrorCode.ERROR_FAIL, up.getInt("code"));
		assertEquals("", up.getString("fileId"));
	}

	@Test
	public void answerThatIsNoJsonFailsUploadAndDelete() throws Exception {
		// This route answers with HTML. Pointing Config.filesignUrl at it makes the upload and
		// delete completions fail, and the finally block restores the URL.
		TestSupport.server().route("openapi.game-host.example/file/busy/", (params, body) -> "<html>busy</html>");
		String signUrl = Config.filesignUrl;
		Config.filesignUrl = "http://openapi.game-host.example/file/busy/";
		try {
			storage.doUploadSuccess("/photo/20260101/a", "http://sdofile01-0.file.myqcloud.com/photo/20260101/a", "up");
			assertEquals(ErrorCode.ERROR_FAIL, answer("OnUploadFile").getInt("code"));
			storage.doDeleteSuccess("/photo/20260101/a", "d");
			assertEquals(ErrorCode.ERROR_FAIL, answer("OnDeleteFile").getInt("code"));
		} finally {
			Config.filesignUrl = signUrl;
		}
	}

	@Test
	public void cancelWhileDownloadingGivesCancel() throws Exception {
		String url = upload(bytes(100000)).getString("url");
		storage.download("", url, "c");
		// Unity cancels once the download has reported progress.
		long end = System.currentTimeMillis() + 5000;
		while (ShadowLog.getLogsForTag("TAG").stream().noneMatch(log -> log.msg.startsWith("下载中"))
				&& System.currentTimeMillis() < end) {
			// One task at a time, so the cancel lands before the next piece is handled.
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// Cancelling mid-download answers ERROR_CANCEL and leaves nothing cached for the URL.
		storage.cancelDownload(url);
		assertEquals(ErrorCode.ERROR_CANCEL, answer("OnDownloadFile").getInt("code"));
		assertFalse(storage.hasCache(url));
	}
}
