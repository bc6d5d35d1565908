package de.dortevik.truthforfriends.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.facebook.android.R;

import de.dortevik.truthforfriends.api.AbstractApiRequest;
import de.dortevik.truthforfriends.api.AbstractParser;
import de.dortevik.truthforfriends.api.RequestListener;
import de.dortevik.truthforfriends.api.SessionRequestParams;
import de.dortevik.truthforfriends.api.account.SaveSettingsResult;
import de.dortevik.truthforfriends.api.account.SaveSettingsResultParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Takes a new profile image with the camera (extra "method" 1) or from the gallery (2), scales it
 * down, uploads it as PNG and stores the user the server sends back in the application. Ends with
 * RESULT_OK after the upload, RESULT_CANCELED when the picture is not taken.
 */
public class CaptureImage extends AbstractActivity {

	/**
	 * Values of the "method" extra. Any value other than METHOD_GALLERY opens the camera.
	 */
	private static final int METHOD_CAMERA = 1;
	private static final int METHOD_GALLERY = 2;

	/**
	 * Request codes checked in onActivityResult; results with other codes are ignored there.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;

	/**
	 * The longer side of the uploaded image, in pixels.
	 */
	private static final int MAX_IMAGE_SIZE = 320;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.captureimage);

		// A screen restored from saved state is still waiting for its picture.
		if (savedInstanceState == null) {
			// Without the extra the camera is used.
			startPicker(getIntent().getIntExtra("method", METHOD_CAMERA));
		}
	}


	private void startPicker(int method) {
		Intent intent;
		int requestCode;

		if (method == METHOD_GALLERY) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			requestCode = REQUEST_GALLERY;
		} else {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			requestCode = REQUEST_CAMERA;
		}

		try {
			startActivityForResult(intent, requestCode);
		} catch (android.content.ActivityNotFoundException e) {
			// No app on the device handles the intent.
			errorHandler.showErrorDialogAndBackOff(requestCode == REQUEST_GALLERY
					? R.string.imagePickFailed : R.string.imageCaptureFailed);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results for other request codes are not this screen's picture.
		if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
			return;
		}

		// The user backed out of the picker or it failed: nothing is uploaded.
		if (resultCode != RESULT_OK) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Bitmap bitmap = requestCode == REQUEST_CAMERA ? readCameraImage(data) : readGalleryImage(data);
		if (bitmap == null) {
			errorHandler.showErrorDialogAndBackOff(requestCode == REQUEST_GALLERY
					? R.string.imagePickFailed : R.string.imageCaptureFailed);
			return;
		}

		// Scaled before the PNG is made, so the upload is never more than 320 pixels on its longer
		// side.
		uploadImage(toPng(scaleDown(bitmap)));
	}


	/**
	 * The camera hands back a small picture as the "data" extra.
	 */
	private Bitmap readCameraImage(Intent data) {
		if (data == null || data.getExtras() == null) {
			return null;
		}
		Object image = data.getExtras().get("data");
		return image instanceof Bitmap ? (Bitmap) image : null;
	}


	/**
	 * The gallery hands back a content URI; the picture is decoded with a sample size that keeps
	 * it near the upload size.
	 */
	private Bitmap readGalleryImage(Intent data) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}

		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// Reads only the size into outWidth and outHeight; no pixels are decoded.
			decode(uri, bounds);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// The longer side is kept at 320 or more, so scaleDown only shrinks. For 2000x1500:
			// 1000 and 500 still fit, 250 does not, so the sample size is 4 (500x375).
			while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE) {
				options.inSampleSize *= 2;
			}
			return decode(uri, options);
		} catch (IOException e) {
			errorHandler.printStacktrace(e);
			return null;
		} catch (SecurityException e) {
			errorHandler.printStacktrace(e);
			return null;
		}
	}


	private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream input = getContentResolver().openInputStream(uri);
		// The content resolver may give no stream; this counts as an unreadable picture.
		if (input == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(input, null, options);
		} finally {
			// Closed even when decoding throws.
			input.close();
		}
	}


	private Bitmap scaleDown(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longerSide = Math.max(width, height);

		if (longerSide <= MAX_IMAGE_SIZE) {
			return bitmap;
		}
		// For 500x375: 320x240. Math.max keeps a very thin image at least one pixel wide: 5000x10
		// gives 320x1.
		return Bitmap.createScaledBitmap(bitmap,
				Math.max(1, width * MAX_IMAGE_SIZE / longerSide),
				Math.max(1, height * MAX_IMAGE_SIZE / longerSide), true);
	}


	private byte[] toPng(Bitmap bitmap) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}


	/**
	 * On success the returned user replaces the application's one and the settings screen gets
	 * RESULT_OK; failures show their message and back off.
	 */
	private void uploadImage(byte[] png) {
		showIndicator();

		UploadImageRequest request = new UploadImageRequest(this, new RequestListener<SaveSettingsResult>() {

			@Override
			public void onResult(SaveSettingsResult result) {
				hideIndicator();
				if (result.isOk()) {
					// The application's user is replaced, so other screens show the new image.
					getApplicationContext().setUser(result.getUser());
					setResult(RESULT_OK);
					finish();
				} else {
					// CODE_IMAGE_FAILURE (110) shows imageFailure.
					errorHandler.handleFailedResultAndBackOff(result);
				}
			}

			@Override
			public void onError(Exception exception) {
				hideIndicator();
				errorHandler.printStacktrace(exception);
				errorHandler.showErrorDialogAndBackOff(R.string.imageUploadFailed);
			}

			@Override
			public void onServerMessage(String serverMessage) {
				hideIndicator();
				errorHandler.handleServerMessage(serverMessage);
			}
		});

		// NO_WRAP keeps line breaks out of the form value.
		request.execute(new UploadImageParams(auth.getSessionId(), Base64.encodeToString(png, Base64.NO_WRAP)));
	}


	/**
	 * Back gives up the new image.
	 */
	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}


	/**
	 * The session and the image, Base64 encoded.
	 */
	private static class UploadImageParams extends SessionRequestParams {
		private String image;

		public UploadImageParams(String sid, String image) {
			super(sid);
			this.image = image;
		}

		@Override
		public BasicNameValuePair[] toBasicNameValuePairs() {
			// The server's field names.
			return new BasicNameValuePair[] {
				new BasicNameValuePair("sid", getSid()),
				new BasicNameValuePair("image", image)
			};
		}
	}


	/**
	 * Uploads the profile image; the reply carries the updated user like a settings change.
	 */
	private static class UploadImageRequest extends AbstractApiRequest<UploadImageParams, SaveSettingsResult> {

		public UploadImageRequest(Context context, RequestListener<SaveSettingsResult> listener) {
			super(context, listener);
		}

		@Override
		protected String getEndPoint() {
			return "/account/uploadimage";
		}

		@Override
		protected AbstractParser<SaveSettingsResult> createParser(JSONObject json) {
			return new SaveSettingsResultParser(json);
		}
	}
}
