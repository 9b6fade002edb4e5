/*
 * Lets the user capture one photo with the device's camera app and shows it scaled into the page.
 * It then passes the photo's file path and the host's current location to CreatePostActivity.
 * takePhoto creates an empty JPEG file, remembers the old path in mPreviousPhotoPath and asks the
 * camera to write into the new file. onActivityResult then loads the picture, rolls the path back
 * on cancel, or resets everything after a post is created. The paths, the scaled bitmap and
 * whether the replace-photo dialog was open are saved in the bundle and restored in onViewCreated.
 */
package us.mimemex.android.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.syvolix.android.ui.roboto.RobotoButton;
import com.syvolix.android.ui.roboto.RobotoTextView;
import com.syvolix.twig.Twig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import us.mimemex.android.R;
import us.mimemex.android.activity.CreatePostActivity;
import us.mimemex.android.activity.MainActivity;
import us.mimemex.android.util.ConnectionUtil;
import us.mimemex.android.util.ImageUtil;

/**
 * Camera component for the photo upload input. Retains the photo when the bundle has the filepath and restores
 * when appropriate. Does not allow the user to advance beyond the camera page without taking a picture first.
 */
public class CameraFragment extends BaseFragment
        implements View.OnClickListener {

    public static final String TAG = "CameraFragment";

    /**
     * Must differ from CreatePostActivity.REQUEST_CODE, because onActivityResult tells the two
     * results apart only by this value.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 32445;

    /**
     * Builds names like "IMG_<timestamp>_"; createTempFile then adds its own unique digits before
     * ".jpg", so two captures in the same second still get separate files.
     */
    private static final String IMG_PREFIX = "IMG";
    private static final String IMG_SEPARATOR = "_";
    private static final String IMG_SUFFIX = ".jpg";

    private static final String ALBUM_NAME = "mimemex";

    private static final String DATE_FORMAT = "yyyyMMdd_HHmmss";

    /**
     * Bundle keys for onSaveInstanceState and onViewCreated.
     */
    private static final String EXTRA_BITMAP = "CameraFragment:ExtraBitmap";
    private static final String EXTRA_BITMAP_PATH = "CameraFragment:ExtraBitmapPath";
    private static final String EXTRA_PREVIOUS_PATH = "CameraFragment:ExtraPreviousPath";
    private static final String EXTRA_DIALOG_SHOWING = "CameraFragment:ExtraDialogShowing";

    private RobotoButton mTakePhotoButton;
    private RobotoButton mContinueButton;
    private RobotoTextView mInstructionsTextView;
    private ImageView mImageView;

    /**
     * Non-null only while the replace-photo dialog is on screen. Both dialog listeners reset it,
     * and onSaveInstanceState uses it to record that the dialog was open.
     */
    private AlertDialog mWarningDialog;

    /**
     * Scaled copy for display only. The full image stays at mCurrentPhotoPath.
     */
    private Bitmap mImageBitmap;

    /**
     * File the camera was told to write to. A non-null value makes the take-photo button ask
     * before replacing, and it is the path passed to CreatePostActivity.
     */
    private String mCurrentPhotoPath;

    /**
     * The path before the latest capture started, restored when that capture is cancelled.
     */
    private String mPreviousPhotoPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance and its fields across configuration changes.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTakePhotoButton = (RobotoButton) view.findViewById(R.id.takePhotoButton);
        mTakePhotoButton.setOnClickListener(this);
        mContinueButton = (RobotoButton) view.findViewById(R.id.continueButton);
        mContinueButton.setOnClickListener(this);
        mImageView = (ImageView) view.findViewById(R.id.image);
        mInstructionsTextView = (RobotoTextView) view.findViewById(R.id.cameraInstructionsTextView);

        // The isEmpty check skips restoring from a bundle that holds nothing.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (savedInstanceState.containsKey(EXTRA_BITMAP_PATH)) {
                mCurrentPhotoPath = savedInstanceState.getString(EXTRA_BITMAP_PATH);
            }
            // Read without a containsKey check because onSaveInstanceState always writes this key,
            // even when the value is null.
            mPreviousPhotoPath = savedInstanceState.getString(EXTRA_PREVIOUS_PATH);
            if (savedInstanceState.containsKey(EXTRA_BITMAP)) {
                mImageBitmap = savedInstanceState.getParcelable(EXTRA_BITMAP);
            }

            // Shows the dialog again if it was open when the state was saved, because
            // onSaveInstanceState dismissed it.
            boolean isDialogShowing = savedInstanceState.getBoolean(EXTRA_DIALOG_SHOWING, false);
            if (isDialogShowing) {
                showWarningDialog();
            }
        }

        // The UI follows whether a bitmap exists: with one, Continue is enabled and the button
        // offers a retake; without one, the instructions show and Continue stays disabled.
        if (mImageBitmap != null) {
            mInstructionsTextView.setVisibility(View.GONE);
            mImageView.setImageBitmap(mImageBitmap);
            mContinueButton.setEnabled(true);
            mTakePhotoButton.setText(R.string.camera_retake_photo);
        } else {
            mInstructionsTextView.setVisibility(View.VISIBLE);
            mContinueButton.setEnabled(false);
            mTakePhotoButton.setText(R.string.camera_take_photo);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.takePhotoButton:
                // Once a capture has started or finished, a new capture needs confirmation because
                // it replaces the current file path.
                if (mCurrentPhotoPath != null) {
                    showWarningDialog();
                } else {
                    takePhoto();
                }
                break;
            case R.id.continueButton:
                // Assumes the host is MainActivity. Without a location yet, the toast is shown
                // whether or not GPS updates could be started.
                LatLng latLng = ((MainActivity) getActivity()).getLatLng();
                if (latLng == null) {
                    if (ConnectionUtil.requestEnablingGps(getActivity())) {
                        ConnectionUtil.getLocationUpdates((MainActivity) getActivity());
                    }
                    Toast.makeText(getActivity(), R.string.no_geo_yet_try_later, Toast.LENGTH_LONG).show();
                } else {
                    startActivityForResult(CreatePostActivity.getPostIntent(getActivity(), mCurrentPhotoPath,
                            latLng.latitude, latLng.longitude), CreatePostActivity.REQUEST_CODE);
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mImageBitmap != null) {
            outState.putParcelable(EXTRA_BITMAP, mImageBitmap);
        }
        if (mCurrentPhotoPath != null) {
            outState.putString(EXTRA_BITMAP_PATH, mCurrentPhotoPath);
        }
        // Saved even when null, so a restored fragment gets the same roll-back target for a
        // cancelled capture.
        outState.putString(EXTRA_PREVIOUS_PATH, mPreviousPhotoPath);
        // Records whether the dialog was open, then dismisses and forgets it so it does not stay
        // attached to the activity being torn down.
        outState.putBoolean(EXTRA_DIALOG_SHOWING, mWarningDialog != null);
        if (mWarningDialog != null) {
            mWarningDialog.dismiss();
            mWarningDialog = null;
        }
    }

    private void showWarningDialog() {
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked, Start a new photo session.
                        takePhoto();
                        break;
                    default:
                    // Any button other than the positive one just closes the dialog without a new
                    // capture.
                    case DialogInterface.BUTTON_NEGATIVE:
                        // No button clicked, dismiss the dialog.
                        break;
                }
                dialog.dismiss();
                mWarningDialog = null;
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mWarningDialog = null;
            }
        };

        mWarningDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.camera_warning)
                .setMessage(R.string.camera_warning_photo_replacement)
                .setOnCancelListener(cancelListener)
                .setNegativeButton(R.string.camera_no, clickListener)
                .setPositiveButton(R.string.camera_yes, clickListener)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Three cases are handled: capture done, capture cancelled, and post created. Other
        // request and result pairs are ignored.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // Expected result for a successful photo session.
            handleImageResult();
        } else if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_CANCELED) {
            // Forget the photo path, or go back to the photo already taken.
            if (mImageBitmap == null) {
                // With no photo shown, the path is dropped so the take-photo button no longer
                // warns. Otherwise it goes back to the shown photo. For example, with photo A
                // shown, a retake sets the path to B, and cancelling sets it back to A.
                mCurrentPhotoPath = null;
            } else {
                mCurrentPhotoPath = mPreviousPhotoPath;
            }
        } else if (requestCode == CreatePostActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Reset the state of the fragment, send user back to the first page
            mImageBitmap = null;
            // Clearing the path as well means the next take-photo click starts a capture without
            // the replacement warning.
            mCurrentPhotoPath = null;
            mContinueButton.setEnabled(false);
            mTakePhotoButton.setText(R.string.camera_take_photo);
            mInstructionsTextView.setVisibility(View.VISIBLE);
            mImageView.setImageResource(R.drawable.image_instructions);

            // Runs on the main thread 1000 ms later, if still attached: moves the pager to page 0
            // and sends a location update with true.
            Handler handler = new Handler(Looper.getMainLooper());
            // Runs on the main thread 1000 ms later, moves the pager to page 0 and sends a
            // location update with true.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the delay, and getActivity would
                    // then return null.
                    if (isAdded()) {
                        ((MainActivity) getActivity()).getViewPager().setCurrentItem(0, true);
                        ((MainActivity) getActivity()).sendLocationUpdate(true);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Returns null when external storage is not mounted, and createTempFile then uses the system
     * temp directory. mkdirs also returns false when the album already exists, so an
     * "unsuccessful" log does not mean the folder is missing.
     */
    private File getAlbumDir() {
        File storageDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), ALBUM_NAME);

            boolean success = storageDir.mkdirs();
            Twig.d(TAG, String.format("Creating album directory was %ssuccessful!", success ? "" : "un"));
        } else {
            Toast.makeText(getActivity(), R.string.camera_error_no_media, Toast.LENGTH_LONG).show();
            Twig.e(TAG, getString(R.string.camera_error_no_media));
        }

        return storageDir;
    }

    private void takePhoto() {
        // Check whether the phone has a camera.
        PackageManager packageManager = getActivity().getPackageManager();
        // Without a camera feature or a camera app, only a toast and a log are produced and the
        // photo state is left unchanged.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(getActivity(), R.string.camera_error_no_camera, Toast.LENGTH_SHORT).show();
            Twig.e(TAG, getString(R.string.camera_error_no_camera));
        } else {

            // Check whether there's an app that supports camera activities.
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePhotoIntent.resolveActivity(packageManager) != null) {

                // Create a file to store the photo taken.
                try {
                    // SimpleDateFormat uses the device's default locale for the timestamp digits.
                    String timeStamp = new SimpleDateFormat(DATE_FORMAT).format(new Date());
                    String imageFileName = IMG_PREFIX + IMG_SEPARATOR + timeStamp + IMG_SEPARATOR;

                    File imageFile = File.createTempFile(imageFileName, IMG_SUFFIX, getAlbumDir());
                    // The current path is shifted into mPreviousPhotoPath only after the file
                    // exists, so a cancelled capture can restore it.
                    mPreviousPhotoPath = mCurrentPhotoPath;
                    mCurrentPhotoPath = imageFile.getAbsolutePath();
                    // With EXTRA_OUTPUT the camera writes the full image to this file.
                    // handleImageResult reads the file and ignores the result intent.
                    takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                } catch (IOException e) {
                    Toast.makeText(getActivity(), R.string.camera_error_saving_photo, Toast.LENGTH_SHORT).show();
                    Twig.e(TAG, getString(R.string.camera_error_saving_photo) + ": " + e.toString());
                    // createTempFile threw before the paths were reassigned, so returning leaves
                    // both paths as they were.
                    return;
                }
                startActivityForResult(takePhotoIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(getActivity(), R.string.camera_error_no_camera_activity, Toast.LENGTH_SHORT).show();
                Twig.e(TAG, getString(R.string.camera_error_no_camera_activity));
            }
        }
    }

    private void handleImageResult() {
        // The bitmap is scaled to the view's current size so a full-resolution image is not kept
        // in memory.
        int targetWidth = mImageView.getWidth();
        int targetHeight = mImageView.getHeight();

        mImageBitmap = ImageUtil.createScaledBitmapFromImage(mCurrentPhotoPath, targetWidth, targetHeight);

        mImageView.setImageBitmap(mImageBitmap);
        mInstructionsTextView.setVisibility(View.GONE);
        mTakePhotoButton.setText(R.string.camera_retake_photo);
        mContinueButton.setEnabled(true);

        // Add the photo to the main gallery.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File imageFile = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    @Override
    public int getResId() {
        // Supplies the camera drawable as this page's resource id for BaseFragment users.
        return R.drawable.ic_camera;
    }

}
