/*
 * Writes the activity's bitmap to a time-stamped PNG, registers it with the MediaStore, then
 * either confirms with a toast or opens a share chooser for it. The file is written only if the
 * activity is not already marked as saved; otherwise the Uri saved earlier is reused. A background
 * failure reaches onPostExecute through the error field, and onPostExecute runs on the UI thread
 * and shows the toasts.
 */
package es.ixvaro.bubbles.task;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import es.ixvaro.bubbles.R;
import es.ixvaro.bubbles.activity.DrawingBubbles;
import es.ixvaro.bubbles.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StoreImageTask extends AsyncTask<Void, Void, Void> {
	private String TAG = "StoreImageTask";

	private boolean shareImage = false;
	private ProgressDialog myProgressDialog = null;
	private String filename = null;
	private Uri savedFileUri;
	/**
	 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground finishes.
	 */
	private boolean error = false;
	private DrawingBubbles drawingBubbles;

	public StoreImageTask(DrawingBubbles db, final boolean shareImage) {
		this.drawingBubbles = db;
		this.shareImage = shareImage;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		try {
			createBubbledFile();
		} catch (Exception e) {
			Log.e(TAG, "Excepcion salvando imagen: " + e.toString());
			// The user is told on the UI thread, in onPostExecute
			error = true;
		}
		return null;
	}

	private void createBubbledFile() throws IOException {
		// When the image is already saved, nothing is written and savedFileUri stays null; sharing
		// then uses the Uri the activity stored.
		if (!drawingBubbles.isSaved()) {
			filename = Utils.getApplicationBubbledImagesFolder() + "Bubbled_"
					+ Utils.getActualTime() + ".png";
			Log.v(TAG, "Filename: " + filename);
			Log.v(TAG, "Saving filename");
			File file = new File(filename);
			FileOutputStream out = new FileOutputStream(file);
			// The stream is closed in finally even if compress throws.
			try {
				// PNG is lossless, so the quality value 90 has no effect.
				drawingBubbles.getBmOriginal().compress(Bitmap.CompressFormat.PNG,
						90, out);
				out.flush();
			} finally {
				out.close();
			}
			// Capacity for the two entries: the MIME type and the file path.
			ContentValues values = new ContentValues(2);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			values.put(MediaStore.Images.Media.DATA, filename);
			// Registering the path gives the image a content Uri that the share intent can pass to
			// other apps.
			savedFileUri = drawingBubbles.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			// Stored on the activity, where shareContent reads it back through getSavedUri.
			drawingBubbles.setSavedUri(savedFileUri);
		}
	}

	protected void onPreExecute() {

		// No dialog is shown when the image is already saved, because no file work follows.
		if (!drawingBubbles.isSaved()) {
			myProgressDialog = new ProgressDialog(drawingBubbles);
			myProgressDialog.setCancelable(true);
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setTitle(R.string.pleaseWait);
			myProgressDialog.setMessage(drawingBubbles
					.getString(R.string.calculatingCircles));
			myProgressDialog.show();
		}
	}

	protected void onPostExecute(final Void text) {
		try {
			if (!error) {
				if (shareImage)
					shareContent();
				else
					Toast.makeText(drawingBubbles, R.string.imageStored,Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(drawingBubbles, R.string.imageNotStored,
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any failure in shareContent or in showing the toast also ends here and is reported
			// as the image not being stored.
			Toast.makeText(drawingBubbles, R.string.imageNotStored,
					Toast.LENGTH_LONG).show();
			Log.e(TAG, "Exception while sharing image" + e.toString());

		} finally {
			// Cleanup runs only when a dialog was shown, that is, only when this run had to save
			// the image.
			if (myProgressDialog != null) {
				myProgressDialog.dismiss();
				myProgressDialog = null;
				shareImage = false;
				// Drops the activity reference once the dialog is gone.
				drawingBubbles = null;
			}
		}
	}

	private void shareContent() {
		Log.v(TAG, "Sharing image");
		// ACTION_SEND with EXTRA_STREAM hands the saved image's Uri to the app the user picks;
		// createChooser offers that choice each time.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("image/png");

		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				drawingBubbles.getString(R.string.sharingSubject));
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				drawingBubbles.getString(R.string.sharingBody));
		sharingIntent.putExtra(Intent.EXTRA_STREAM,
				drawingBubbles.getSavedUri());
		drawingBubbles.startActivity(Intent.createChooser(sharingIntent,
				drawingBubbles.getString(R.string.sharingTitle)));

	}

}
