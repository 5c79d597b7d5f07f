/*
 * Drives the head photo screen. The select button starts a picker with request code 10, and its
 * answer starts a crop tool with request code 20. pick plays both, writing a 16 by 16 JPEG to the
 * crop tool's output address. A click on the view with id 888 then uploads that file. The tests
 * check that the uploaded bytes become the user's face, which a newly opened screen loads. They
 * also check the refusals: no mounted storage, no picture, a missing file and an unreachable
 * server.
 */
package welvovo.activity.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import welvovo.AppTest;
import welvovo.data.Public;
import welvovo.managers.UserManager;

public class AlterHeadPhotoTest extends AppTest {

	private static AlterHeadPhoto open() {
		return Robolectric.buildActivity(AlterHeadPhoto.class).setup().get();
	}

	/** Plays the picker and the crop tool: answers request 10, then writes a picture and answers request 20. */
	private static File pick(AlterHeadPhoto screen) throws Exception {
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(10, picker.requestCode);
		assertEquals("android.intent.action.GET_CONTENT", picker.intent.getAction());
		// The picker answers with a content address; the crop tool is then expected as the next
		// started activity.
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(20, crop.requestCode);
		// The crop intent carries the output file as a Uri under "output"; the picture is written
		// to that path.
		File file = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
		return file;
	}

	@Test
	public void aPickedPhotoIsUploadedAndBecomesTheFace() throws Exception {
		// External storage must read as mounted, or the select button only shows a toast and
		// starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		login("userName=Tom");
		AlterHeadPhoto screen = open();
		ImageView icon = (ImageView) screen.findViewById(screen.id("icon"));
		assertTrue(icon.getDrawable() != null);
		screen.findViewById(screen.id("btSelect")).performClick();
		File file = pick(screen);
		// After the click and reply(), the screen shows a success toast and sets RESULT_OK; the
		// second reply() lets the user info be reloaded before it is read.
		screen.findViewById(888).performClick();
		reply();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		reply();
		String face = UserManager.CreateUserManager().getUserInfo().getUsFace();
		assertTrue(face.startsWith(Public.server));
		// The face address lies under Public.server and serves exactly the bytes of the cropped
		// file.
		assertArrayEquals(Files.readAllBytes(file.toPath()), new URL(face).openStream().readAllBytes());

		// A new screen loads the face from that address; the earlier screen's id for "icon" is
		// reused, as both come from the same resources.
		icon = (ImageView) open().findViewById(screen.id("icon"));
		reply();
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void withoutStorageOrPictureNothingIsUploaded() throws Exception {
		login("userName=Tom");
		AlterHeadPhoto screen = open();
		screen.findViewById(screen.id("btSelect")).performClick();
		// Storage is not mounted here, so selecting gives a toast and starts no picker.
		assertEquals("请插入SD卡", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivityForResult());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Submitting before any pick shows an alert; it is dismissed before the next step.
		screen.findViewById(888).performClick();
		assertEquals("请先选择头像图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		reply();
		// The picked file is deleted before submitting, so the upload fails with the same alert as
		// a server failure.
		pick(screen).delete();
		screen.findViewById(888).performClick();
		assertEquals("提交失败，请稍后再试...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		screen.findViewById(screen.id("btSelect")).performClick();
		pick(screen);
		Public.server = "http://localhost:1";
		screen.findViewById(888).performClick();
		reply();
		assertEquals("提交失败，请稍后再试...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// notifyList answers true for an HTML error page.
		assertTrue(screen.notifyList("<html>error</html>"));
	}
}
