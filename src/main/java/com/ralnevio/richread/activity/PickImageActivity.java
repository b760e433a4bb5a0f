package com.ralnevio.richread.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ralnevio.richread.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a picture or pick one from the gallery. The image is scaled down to at most
 * MAX_SIDE pixels a side, saved as a JPEG named getImageName() in the app's files and handed to
 * onImageResult with its path.
 */
public abstract class PickImageActivity extends AppCompatActivity {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	private static final int MAX_SIDE = 640;

	protected void pickFromCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes through a content uri of the provider declared in the manifest.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(this, getPackageName() + ".images", cameraFile()));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		pick(intent, REQUEST_CAMERA);
	}

	protected void pickFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		pick(intent, REQUEST_GALLERY);
	}

	protected abstract void onImageResult(String path);

	protected abstract String getImageName();

	private void pick(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.pick_image_none, Toast.LENGTH_SHORT).show();
		}
	}

	private File cameraFile() {
		return new File(getCacheDir(), getImageName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri source = null;
		if (requestCode == REQUEST_CAMERA) {
			source = Uri.fromFile(cameraFile());
		} else if (requestCode == REQUEST_GALLERY && data != null) {
			source = data.getData();
		}
		String path = source == null ? null : save(source);
		if (path != null) {
			onImageResult(path);
		}
	}

	/** The saved file's path, or null when the source can't be read as an image. */
	private String save(Uri source) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(source, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(source, options);
			if (bitmap == null) {
				return null;
			}
			File file = new File(getFilesDir(), getImageName());
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file.getPath();
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
