/*
 * Uploads a local image to S3 on a background thread and hands the resulting URL to a subclass.
 * onPreExecute shows an optional wait cover. doInBackground decodes the file and recompresses it
 * to JPEG at the subclass's quality. It then asks the subclass whether those bytes already have a
 * URL, and otherwise uploads them with credentials from Settings. onPostExecute removes the cover
 * and routes the result: a web URL goes to onSuccess, while any other non-empty string or an empty
 * string shows a different toast and calls onFail.
 */
package com.solmelin.s3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.solmelin.api.ILoveCommonUtil;
import com.solmelin.api.Ilovegame;
import com.solmelin.api.Settings;
import com.solmelin.ilovegamesdk.R;
import com.solmelin.layout.WaitCoverView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;

public abstract class AsyncS3ImageUploader extends AsyncTask<Void, Void, String> {
	protected Activity act = null;
	private WaitCoverView wcv = null;
	
	private String path = null;
	
	public AsyncS3ImageUploader(Activity act, WaitCoverView wcv, String path) {
		this.act = act;
		this.wcv = wcv;
		this.path = path;
	}
	
	@Override
	protected void onPreExecute() {
		if (wcv != null) wcv.show();
		
		super.onPreExecute();
	}
	
	@Override
	protected String doInBackground(Void... params) {
		// Stays "error" when the file is no image, the credentials are incomplete or the upload
		// throws. That value is non-empty but not a web URL, so onPostExecute shows the upload
		// error rather than the wrong-path message.
		String return_url = "error";
		
		Ilovegame.logDebug("image path : " + this.path);
		
		File imagePath = new File(this.path); 

		// IF IMAGE FILE EXISTS
		if (imagePath.exists()) {
			
			String imageName = getFilename();
			
			// USED TO COMPRESS IMAGE
			int quality = getQuality();

			Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
			// decodeFile gives null for data it cannot decode as an image, so such a file ends
			// here as "error" without any upload.
			if (bitmap == null) return return_url;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// Clamps quality to 0..100, the range Bitmap.compress accepts; 120 becomes 100 and -5
			// becomes 0.
			if (quality > 100) quality = 100;
			if (quality < 0) quality = 0;

			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

			// ALREADY UPLOADED URL EXISTS
			String existedUrl = getDuplicateUrl(baos);
			
			// A non-empty lookup result skips the credential check and the upload, but it still
			// has to pass the web-URL test in onPostExecute.
			if (!TextUtils.isEmpty(existedUrl)) {
				
				Ilovegame.logDebug("already uploaded url");
				
				return_url = existedUrl;
				
			} else {
				// DO UPLOAD
				try {

					// GET CREDENTIAL
					JSONObject awsS3 = Settings.getAwsS3();

					Ilovegame.logDebug("getAwsS3 bucket = " + awsS3.optString("bucket") + ", region = " + awsS3.optString("region"));

					// All four fields must exist and be non-empty; if any is missing, no upload is
					// tried and return_url stays "error".
					if (awsS3.has("key") && awsS3.has("secret") && awsS3.has("region") && awsS3.has("bucket") &&
					   !TextUtils.isEmpty(awsS3.optString("key")) && !TextUtils.isEmpty(awsS3.optString("secret")) &&
					   !TextUtils.isEmpty(awsS3.optString("region")) && !TextUtils.isEmpty(awsS3.optString("bucket"))) {

						// The recompressed JPEG bytes in baos are passed, not the original file,
						// together with the name from getFilename.
						return_url = PutS3ObjectUpload.putS3File(awsS3.optString("bucket"), awsS3.optString("region"), awsS3.optString("key"), awsS3.optString("secret"), imageName, baos);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Ilovegame.logDebug("image not found");
			
			// An empty result marks a missing file, which onPostExecute turns into the wrong-path
			// toast.
			return_url = "";
		}

		return return_url;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		Ilovegame.logDebug("result : " + result);
		
		if (wcv != null) wcv.remove();
		
		// RESULT EXISTS
		if (!TextUtils.isEmpty(result)) {
			
			// Non-empty results that are not web URLs, such as "error" or unexpected text from the
			// upload or lookup, end in the upload-error branch.
			if (Patterns.WEB_URL.matcher(result).matches()) {
				onSuccess(result);
			
			} else {
				Ilovegame.logDebug("url invalid. result : " + result);
				
				Toast.makeText(act, ILoveCommonUtil.getStringByRes(act, R.string.ilove_msg_upload_error), Toast.LENGTH_LONG).show();
				
				onFail();
			}
			
		} else {
			Toast.makeText(act, ILoveCommonUtil.getStringByRes(act, R.string.ilove_msg_upload_wrong_path), Toast.LENGTH_LONG).show();
			
			onFail();
		}
	}
	
	/**
	 * Receives the compressed JPEG bytes; a null or empty return means no earlier upload and leads
	 * to a fresh one.
	 */
	protected abstract String getDuplicateUrl(ByteArrayOutputStream baos);
	
	protected abstract String getFilename();
	protected abstract int getQuality();
	protected abstract void onSuccess(String url);
	protected abstract void onFail();
}
