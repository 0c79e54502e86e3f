/*
 * Static entry points that each make one SDK call with fixed arguments and print what its callback
 * reports, prefixed "example: ". Every method reaches the SDK through api(), the IloveApi
 * singleton, and activity(), the parent Activity that Ilovegame records, so the facade must exist
 * before any of them runs. The linking methods share one lazily built ILoveLinkingManager and one
 * listener, so loadFromServer answers a conflict that an earlier facebookLinking or googleLinking
 * call reported through that listener.
 */
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.solmelin.api.ILoveLinkingManager;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.NaverCafe;
import com.solmelin.darkeden.api.common.IloveApi;
import com.solmelin.layout.ILoveGameWebViewDialog;
import com.solmelin.s3.AsyncS3ImageUploader;
import com.solmelin.social.Social;

import java.io.ByteArrayOutputStream;

/**
 * The SDK's calls that the game itself never makes, one SDK call a method. Run them after init,
 * e.g. from the start: "SdkExample.upload /tmp/picture.png".
 */
public class SdkExample {

	private static Ilovegame api() {
		return IloveApi.getInstance();
	}

	/**
	 * Returns whatever Ilovegame.getParent holds: null before a facade is built, afterwards the
	 * activity last given to the facade constructor, setActivity or onResume.
	 */
	private static Activity activity() {
		return Ilovegame.getParent();
	}

	private static void print(String line) {
		System.out.println("example: " + line);
	}

	/** Uploads the image at path to S3 as a JPEG. */
	public static void upload(String path) {
		new AsyncS3ImageUploader(activity(), api().getCoverView(), path) {
			// The millisecond clock in the name gives each upload its own file name, e.g.
			// example-<millis>.jpg, unless two uploads start in the same millisecond; 80 is handed
			// to the uploader as its JPEG quality.
			protected String getDuplicateUrl(ByteArrayOutputStream baos) { return null; }
			protected String getFilename() { return "example-" + System.currentTimeMillis() + ".jpg"; }
			protected int getQuality() { return 80; }
			protected void onSuccess(String url) { print("uploaded " + url); }
			protected void onFail() { print("upload failed"); }
		}.execute();
	}

	/**
	 * One listener serves both linking calls, so every linking attempt prints through the same
	 * lines, and onLoadFromServer is where a conflict arrives that loadFromServer later answers.
	 */
	private static final ILoveLinkingManager.onButtonClickListener linkingListener = new ILoveLinkingManager.onButtonClickListener() {
		public void onLoadFromServer(String msg) { print("load from server? " + msg); }
		public void onMoveToLoginActivity(String msg) { print("move to login: " + msg); }
		public void onSuccess(String msg) { print("linked: " + msg); }
		public void onFail(String msg) { print("linking failed: " + msg); }
	};

	private static ILoveLinkingManager linking;

	/**
	 * Built on first use and then reused, so the manager keeps the activity that was current at
	 * that first call even if the parent changes later.
	 */
	private static ILoveLinkingManager linking() {
		if (linking == null) linking = new ILoveLinkingManager(activity(), api());
		return linking;
	}

	public static void googleLinking() {
		linking().googlePlusLinking(activity(), linkingListener);
	}

	public static void facebookLinking() {
		linking().facebookLinking(activity(), linkingListener);
	}

	/** Answers the conflict that facebookLinking/googleLinking reported: true loads the other account. */
	public static void loadFromServer(boolean overwrite) {
		linking().loadFromServer(overwrite);
	}

	public static void linkingStatus() {
		// Registers a status listener and a result listener on the shared manager; each report
		// prints the numeric linking type it carries.
		linking().setStatusListener(new ILoveLinkingManager.onLinkingStatusListener() {
			public void onStatusChanged(int linkingType, boolean isLinking) { print("status type=" + linkingType + " linked=" + isLinking); }
		}, new ILoveLinkingManager.onLinkingResultListener() {
			public void onSuccess(int linkingType, String displayname) { print("linked type=" + linkingType + " as " + displayname); }
			public void onFail(String msg) { print("status failed: " + msg); }
		});
	}

	/** Shows the web page dialog of the given ILoveGameWebView.WEBVIEWTYPE. */
	public static void webViewDialog(int type) {
		ILoveGameWebViewDialog dialog = new ILoveGameWebViewDialog(activity(), type);
		dialog.setWebViewExitHandler(new Ilovegame.onWebViewExitListener() {
			public void onExit() { print("web page dialog closed"); }
		});
		dialog.show();
	}

	/** Adds a social button with the given label over its image. */
	public static void social(final String label) {
		// 160 by 48 is the size handed to Social, and the image is an asset in the same folder as
		// the SDK close button; the button is then added straight onto the window's decor view,
		// cast to FrameLayout, so it floats above the game's content.
		Social social = new Social(activity(), "Solmelin/btn_googleplus.png", label, 160, 48);
		social.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { print("social button " + label + " clicked"); }
		});
		((FrameLayout) activity().getWindow().getDecorView()).addView(social);
	}

	public static void cafeWriteImage(String path) {
		// getNaverCafe stays null unless the init reply held a cafe section and NaverCafe built
		// from it, so every cafe call here needs that successful init first.
		api().getNaverCafe().openCafeImageWrite(path);
	}

	public static void cafeShareImage(String path) {
		api().getNaverCafe().ShareImage(activity(), "Dark Eden", "screenshot", path);
	}

	public static void cafeWidget(boolean left, int heightPercentage) {
		api().getNaverCafe().setWidgetPosition(left, heightPercentage);
	}

	public static void cafeWidgetEnable(boolean enable) {
		api().getNaverCafe().setWidgetEnable(enable);
	}

	public static void cafeUserId() {
		api().getNaverCafe().setUserId();
	}

	public static void cafeScreenshot() {
		api().getNaverCafe().setNaverScreenShot(new NaverCafe.ScreenShotListener() {
			public void onScreenShot() { print("cafe screenshot requested"); }
		});
	}

	public static void cafeAppScheme() {
		// The app scheme listener is set on the NaverCafe class itself, so unlike the other cafe
		// calls it needs no cafe instance.
		NaverCafe.setAppSchemeListener(new NaverCafe.AppSchemeListener() {
			public void onReceive(String params) { print("cafe app scheme " + params); }
		});
	}
}
