/*
 * A tap opens ImageChooserDialog; chooseImage or takePicture then records the target uploader id
 * and request type, shows a loading dialog and starts the chooser. The activity result reaches
 * onActivityResult, which hands matching results to the chooser. onImageChosen then, on the UI
 * thread, sets the thumbnail as the target's background and the original path as its imagePath.
 * chooserType, mediaPath and uploaderId go through saved instance state, so a recreated view can
 * rebuild the chooser with initChooser and still match the result.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.pribebex.library.widget.MessageDialog;

/**
 * Picks or shoots an image through an ImageChooserManager and reports back as its
 * ImageChooserListener. The result is shown on
 * the uploader whose view id is uploaderId.
 */
public class MXImageUploader extends MXView implements ImageChooserListener {

    /**
     * Path of the original chosen file, returned by getImagePath; null until an image is chosen.
     */
    private String imagePath;

    private ImageChooserManager chooser;
    private int chooserType;
    private String mediaPath;
    int uploaderId;

    public MXImageUploader(Context context, MXView mxParent) {
        super(context, mxParent);
        setOnClickListener(this);
    }

    private void initChooser() {
        // Rebuilds the chooser for the stored type and reinitializes it with the saved media path,
        // for when the chooser is gone by the time the result arrives.
        chooser = new ImageChooserManager((Activity) getContext(), chooserType, "MXAPP", true);
        chooser.setImageChooserListener(this);
        chooser.reinitialize(mediaPath);
    }

    public void chooseImage(int uploaderId) {
        // Here the dialog is dismissed only if choose throws; otherwise onActivityResult dismisses
        // it when called.
        showLoadingDialog();
        this.uploaderId = uploaderId;
        // request code for picking an existing image
        chooserType = ImageChooserManager.PICK_PICTURE;
        chooser = new ImageChooserManager((Activity) getContext(), chooserType, "MXAPP", true);
        chooser.setImageChooserListener(this);
        try {
            // mediaPath is kept for initChooser and for saved state.
            mediaPath = chooser.choose();
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
            onError(e.getMessage());
        }
    }

    public void takePicture(int uploaderId) {
        // Same flow as chooseImage, using the capture type instead of the pick type.
        showLoadingDialog();
        this.uploaderId = uploaderId;
        // request code for taking a new picture
        chooserType = ImageChooserManager.CAPTURE_PICTURE;
        chooser = new ImageChooserManager((Activity) getContext(), chooserType, "MXAPP", true);
        chooser.setImageChooserListener(this);
        try {
            mediaPath = chooser.choose();
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoadingDialog();
            onError(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the code this uploader asked for (291 or 294) is processed, so another uploader
        // on the page leaves it alone; any other result just dismisses the dialog.
        if (requestCode == chooserType) {
            if (resultCode == Activity.RESULT_OK) {
                if (chooser == null) {
                    initChooser();
                }
                showLoadingDialog();
                chooser.submit(requestCode, data);
            }
            // Reset so a later result with the same code is ignored until a new choose or capture.
            chooserType = 0;
        }
        dismissLoadingDialog();
    }

    @Override
    public void onImageChosen(final ChosenImage chosenImage) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // findViewById on a view searches only that view and its descendants, so
                // uploaderId must be this uploader's own id or one beneath it; a miss gives null
                // and fails on the next line.
                MXImageUploader uploader = (MXImageUploader) MXImageUploader.this.findViewById(uploaderId);
                uploader.setBackground("file://" + chosenImage.getFileThumbnail());
                uploader.setImagePath(chosenImage.getFilePathOriginal());
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onError(String reason) {
        // Shown both for choose failures caught above and for errors the chooser reports.
        MessageDialog.create(getContext())
                .setMessage(reason)
                .show();
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void onClick(View v) {
        new ImageChooserDialog(this).show();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("chooser_type")) {
                chooserType = savedInstanceState.getInt("chooser_type");
            }
            if (savedInstanceState.containsKey("media_path")) {
                mediaPath = savedInstanceState.getString("media_path");
            }
            if (savedInstanceState.containsKey("imageuploader_id")) {
                uploaderId = savedInstanceState.getInt("imageuploader_id");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in onRestoreInstanceState.
        outState.putInt("chooser_type", chooserType);
        outState.putString("media_path", mediaPath);
        outState.putInt("imageuploader_id", uploaderId);
    }
}
