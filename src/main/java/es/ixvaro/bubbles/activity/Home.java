/*
 * Lets the user get a photo either from the camera or from the gallery, then opens DrawingClothes
 * with it. Each option is started for a result, and onActivityResult tells the two apart by
 * request code. A camera photo is passed on as the "uri" extra, while a gallery pick is passed on
 * as the intent data. The camera's target URI is kept in saved instance state, so it is still
 * available if the activity is recreated before the result comes back.
 */
package es.ixvaro.bubbles.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import es.ixvaro.bubbles.R;
import es.ixvaro.bubbles.utils.ImageUtils;
import es.slothdevelopers.slothframework.annotations.InjectView;
import es.slothdevelopers.slothframework.storage.SharedPreferencesHelper;

import java.io.File;

public class Home extends BubbleMeActivity implements View.OnClickListener{

	// PREFERENCIAS DE USUARIO
	SharedPreferencesHelper preferencesHelper;

	// BOTONES

	@InjectView(R.id.takePictureButton) private Button takePictureButton;	
	@InjectView(R.id.galleryButton) private Button galleryButton;
	
	//TEXTOS
	@InjectView(R.id.fromGallery) private TextView fromGallery;
	@InjectView(R.id.takeAPicture) private TextView takeAPicture;

	
	/**
	 * Request codes; onActivityResult uses them to tell which of the two launched activities is
	 * returning.
	 */
	private final int TAKE_PICTURE = 1;
	private final int SELECT_PICTURE = 2;
	/**
	 * Set just before the camera is launched and read back in onActivityResult, since the camera
	 * writes to this URI and returns no image data of its own.
	 */
	private Uri mImageUri = null;		
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferencesHelper = new SharedPreferencesHelper(getApplicationContext(), "user_preferences");
        // Restores the URI saved in onSaveInstanceState, so a camera result that arrives after
        // recreation can still be forwarded.
        if (savedInstanceState != null)
        	mImageUri = savedInstanceState.getParcelable("imageUri");
        setContentView(R.layout.home);              
    }         
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putParcelable("imageUri", mImageUri);
    }

    @Override
    protected void onResume() {
    	super.onResume();  
    	// Fonts and click listeners are reapplied on every resume, not only on creation.
    	initTextStyle();
    	initListeners();
    }
    
    private void initTextStyle() {
		Typeface font = Typeface.createFromAsset( getAssets(), "fonts/roboto.ttf" );
		fromGallery.setTypeface(font);
		takeAPicture.setTypeface(font);
		fromGallery.invalidate();
		takeAPicture.invalidate();
	}
    
    private void initListeners() {
    	takePictureButton.setOnClickListener(this);
    	galleryButton.setOnClickListener(this);
    }
    
    /**
     * Indica si el tutorial no se ha hecho todavía.
     * @return
     */
    private boolean tutorialIsNotDone() {
		// Negates the stored "up_tutorial" flag, so this returns true while that flag is not set
		// to true.
		return !preferencesHelper.getBoolean("up_tutorial");
	} 
    
    @Override
    public void onClick(View view) {
    	switch(view.getId()) {
    	case R.id.takePictureButton:
    		takePictureToBubble();
    		break;
    	case R.id.galleryButton:
    		selectPictureToBubbleFromLibrary();
    		break;
    	}
    }
    
 // MÉTODOS PARA EL MANEJO DEL TOMA DE FOTOS
 	/**
 	 * Realiza una foto utilizando la cámara del smartphone
 	 */
 	private void takePictureToBubble() {
 		try {
 			// If this throws, the assignment never happens, so mImageUri keeps its previous value
 			// and the camera is not launched.
 			mImageUri = ImageUtils.createImageUriForPicture();
 		} catch (Exception e) {
 			log.error("Can't create file to take picture");
 			Toast.makeText(getApplicationContext(), R.string.checkMemoryCard, Toast.LENGTH_LONG).show();
 			return;
 		}

 		Intent pictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
 		// EXTRA_OUTPUT makes the camera save the full-size image at this URI.
 		pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
 		startActivityForResult(pictureIntent, TAKE_PICTURE);
 	}

 	private void selectPictureToBubbleFromLibrary() {
 		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
 				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
 		startActivityForResult(galleryIntent, SELECT_PICTURE);
 	}
 	
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode,
 			Intent data) {
 		// Any result other than RESULT_OK, such as a cancel, starts nothing.
 		if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK) {
 			Intent intent = new Intent(getApplicationContext(), DrawingClothes.class);
 			intent.putExtra("uri", mImageUri.toString());
 			startActivity(intent);			

 		} else if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
 			Intent intent = new Intent(getApplicationContext(), DrawingClothes.class);
 			// The gallery returns the chosen image's content URI in the result intent's data.
 			intent.setData(data.getData());
 			startActivity(intent);
 		}
 	}
 	
	private boolean thereAreImagesInTheFolder(File directoryFile) {
		// File.list() returns null when the path is not a readable directory, so that check comes
		// before reading the length.
		return (directoryFile.exists() && directoryFile.list() != null && directoryFile.list().length > 0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		switch (menu.getItemId()) {
		}
		return true;
	}
   
}
