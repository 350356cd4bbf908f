/*
 * Runs the model computation off the UI thread behind a spinner dialog, then has the activity
 * rebuild its panel and canvas and draw the circles on the UI thread. AsyncTask calls
 * onPreExecute, doInBackground and onPostExecute in that order, and these share the dialog and
 * isProcessing fields.
 */
package es.ixvaro.bubbles.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import es.ixvaro.bubbles.R;
import es.ixvaro.bubbles.activity.DrawingBubbles;
import es.ixvaro.bubbles.model.Model;

public class CalculateBubblesTask extends AsyncTask<Void, Void, Void> {

	private final Model model;
	private boolean isProcessing = false;
	private ProgressDialog myProgressDialog = null;
	DrawingBubbles db = null;

	/**
	 * Class Contructor to pass model parameter.
	 * 
	 * @param model
	 */

	public CalculateBubblesTask(DrawingBubbles db, final Model model) {
		super();
		this.db = db;
		this.model = model;
	}

	protected Void doInBackground(Void... params) {
		try {
			model.crearRejilla();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	protected void onPreExecute() {
		// cancel(false) makes AsyncTask call onCancelled instead of onPostExecute.
		if (isProcessing) {
			cancel(false);
		}
		try {
			myProgressDialog = new ProgressDialog(db);
			myProgressDialog.setCancelable(true);
			myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			myProgressDialog.setTitle(R.string.pleaseWait);
			myProgressDialog.setMessage(db
					.getString(R.string.calculatingCircles));
			myProgressDialog.show();
		} finally {
			// Set even if building the dialog throws.
			isProcessing = true;
		}
	}

	protected void onPostExecute(final Void text) {
		try {			
			db.initImagePanel();
			db.initDrawingCanvas();
			db.drawCircles(db.getDefaultColor());
		} finally {
			// Runs even if drawing throws, so the dialog is always closed.
			myProgressDialog.dismiss();
			myProgressDialog = null;
			isProcessing = false;
		}
	}

}
