/*
 * Drives the forum's post-writing screen under Robolectric, with a fresh test server for each test
 * between setUp and tearDown. The first test opens the forum from MainActivity and follows the
 * started intents into PublishBBSActivity. It attaches a camera photo and a gallery photo by
 * feeding faked activity results, then submits and checks both the stored post and the reloaded
 * forum list. The second test hands the screen nine files at once to check the grid when it is
 * full. picture writes a real, decodable JPEG at every path the app is given, and addPhoto reaches
 * the photo popup through the grid's last tile.
 */
package com.gallalix.forum;

import static com.gallalix.Host.row;
import static com.gallalix.Host.rows;
import static com.gallalix.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallalix.Pictures;
import com.gallalix.R;
import com.gallalix.TestServer;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.PublishBBSActivity;
import com.gallalix.activity.SingleBigPicActivity;
import com.gallalix.imglist.ImgFileListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Server;

/** F3: writing a post from the forum tab, with a photo from the camera and one from the phone's pictures (a stand-in MediaStore). */
@RunWith(RobolectricTestRunner.class)
public class PublishBBSTest {
	/**
	 * Set from TestServer.start; after the post is submitted, its state is read directly to find
	 * the stored post and the files uploaded with it.
	 */
	private Server server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		TestServer.stop();
	}

	/**
	 * Writes a blank 64x48 RGB JPEG at the given path, creating any missing parent directories
	 * first so the write has a directory to land in; it returns the same File so callers can chain
	 * getPath.
	 */
	private static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Taps the grid's "+" tile (the last) and the popup's button. */
	private static void addPhoto(PublishBBSActivity publish, int button) {
		GridView grid = (GridView) publish.findViewById(R.id.gv_post);
		// The tile comes straight from the adapter with no recycled view, so no layout pass is
		// needed; count - 1 picks the last tile, which is the add tile while fewer than nine
		// photos are attached.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.iv_photo).performClick();
		// The tile click shows a PopupWindow, and Robolectric's application shadow keeps the
		// latest one, whose content view holds the camera and gallery buttons.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	/** The title is needed; two photos go up with the post, which heads the forum's reloaded first page (after its hottest). */
	@Test
	public void publishesWithPhotosAndTheForumShowsIt() throws Exception {
		// login returns the user id, which is later compared with the stored post's userId.
		String me = TestServer.login("13900000031");
		// Seeding nine posts lets the footer load a second page, so the list holds 11 rows. The
		// later return to 10 rows then shows that the list was reloaded from its first page, not
		// appended to.
		for (int i = 0; i < 9; i++) {
			Forum.post(server, "10003", "广州市", "帖子" + i);
		}
		MainActivity main = Forum.open();
		ListView lv = Forum.list(main);
		lv.findViewById(R.id.xlv_footer_content).performClick();
		// Moves the main looper's clock ahead one second so that work the footer click posted with
		// a delay runs before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(TestServer.waitFor(() -> rows(lv).getCount() == 11));
		main.findViewById(R.id.ll_release).performClick();
		// The release button only records the intent it starts, so the publish screen is built
		// from that intent to receive the extras the forum passed.
		PublishBBSActivity publish = Robolectric.buildActivity(PublishBBSActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();

		// With an empty title, submit must stop at the toast (a title is required) before any
		// upload starts.
		publish.findViewById(R.id.btn_submit).performClick();
		assertEquals("必须要有标题", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_title)).setText("第一次上路");
		((EditText) publish.findViewById(R.id.et_content)).setText("有点紧张");

		addPhoto(publish, R.id.btnTakePhone);
		// The camera request carries an EXTRA_OUTPUT uri. The test writes the JPEG at that path
		// itself and then returns RESULT_OK with an empty intent, as a camera that saved to the
		// given uri would.
		Intent camera = shadowOf(publish).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, new Intent());

		addPhoto(publish, R.id.btnSelectPhoto);
		Intent pick = shadowOf(publish).getNextStartedActivity();
		assertEquals(9, pick.getIntExtra("picNo", 0));
		String road = picture(new File(publish.getFilesDir(), "DCIM/road.jpg")).getPath();
		// Pictures.path is static and must be set before the provider is registered under the
		// media authority and the picker is built, so that the picker's query of the pictures
		// finds road.jpg.
		Pictures.path = road;
		Robolectric.setupContentProvider(Pictures.class, "media");
		// The picker is built from the intent the publish screen started. After an item is
		// selected and tv_ok is tapped, its result code and result intent are passed back to the
		// publish screen through receiveResult.
		ImgFileListActivity picker = Robolectric.buildActivity(ImgFileListActivity.class, pick).setup().get();
		((GridView) picker.findViewById(R.id.gv_img)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.tv_ok).performClick();
		shadowOf(publish).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Runs work posted while the result was handled, such as updating the count label; 2/9
		// counts the camera photo plus the gallery photo.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2/9", text(publish.getWindow().getDecorView(), R.id.tv_pnum));

		publish.findViewById(R.id.btn_submit).performClick();
		// Submitting uploads and posts off the main thread, so the test waits for the success
		// toast; after that the screen has finished itself.
		assertTrue(TestServer.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(publish.isFinishing());
		// The post is looked up in the server's stored records by title, and each of its two image
		// ids must resolve to a stored file.
		Map<String, Object> post = server.state.find("bbsPosts", "title", "第一次上路");
		assertEquals(me, post.get("userId"));
		assertEquals("有点紧张", post.get("topicContent"));
		List<?> imgIds = (List<?>) post.get("imgIds");
		assertEquals(2, imgIds.size());
		for (Object id : imgIds) {
			assertNotNull(server.state.file(id.toString()));
		}
		// the forum reloads its first page
		assertTrue(TestServer.waitFor(() -> rows(lv).getCount() == 10
				&& text(row(lv, 1), R.id.tv_content).equals("第一次上路")));
		// The new row shows its image grid because the post carries photos.
		assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.iv_ngrid_layout).getVisibility());
	}

	/** With nine photos there is no "+" tile: tapping the last photo shows it. */
	@Test
	public void aFullGridShowsItsLastPhoto() throws Exception {
		// Built straight from an intent with type "0", with no forum in front, since only the
		// photo grid is exercised.
		PublishBBSActivity publish = Robolectric.buildActivity(PublishBBSActivity.class,
				new Intent().putExtra("type", "0")).setup().get();
		addPhoto(publish, R.id.btnSelectPhoto);
		Intent pick = shadowOf(publish).getNextStartedActivity();
		ArrayList<String> files = new ArrayList<String>();
		for (int i = 0; i < 9; i++) {
			files.add(picture(new File(publish.getFilesDir(), "DCIM/" + i + ".jpg")).getPath());
		}
		// All nine paths arrive in one files extra. With nine photos the adapter count stays at 9,
		// so no add tile follows them.
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
		GridView grid = (GridView) publish.findViewById(R.id.gv_post);
		assertEquals(9, grid.getAdapter().getCount());
		// Position 8 is the last tile and here holds a photo, so tapping it starts
		// SingleBigPicActivity; the test expects the imagePath extra to equal the first path of
		// the list.
		grid.getAdapter().getView(8, null, grid).findViewById(R.id.iv_photo).performClick();
		Intent show = shadowOf(publish).getNextStartedActivity();
		assertEquals(SingleBigPicActivity.class.getName(), show.getComponent().getClassName());
		assertEquals(files.get(0), show.getStringExtra("imagePath"));
	}
}
