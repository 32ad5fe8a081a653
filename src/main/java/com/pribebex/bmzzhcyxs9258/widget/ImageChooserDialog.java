/*
 * Shows a full-screen translucent dialog with three buttons: pick an existing image, take a new
 * picture, or close. The uploader passed in supplies the context and its own view id. The picture
 * buttons hand that id back to the uploader's chooseImage or takePicture, and then the dialog
 * dismisses itself.
 */
package com.pribebex.bmzzhcyxs9258.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pribebex.bmzzhcyxs9258.R;

public class ImageChooserDialog extends Dialog implements View.OnClickListener {

    private MXImageUploader uploader;
    private Context context;
    private int uploaderId;
    private View pictureButton;
    private View takePictureButton;
    private View closeButton;

    public ImageChooserDialog(MXImageUploader uploader) {
        super(uploader.getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        this.uploader = uploader;
        this.context = uploader.getContext();
        // The id is captured once here, so the click handlers never see a later change to the
        // uploader's id.
        this.uploaderId = uploader.getId();
        View view = LayoutInflater.from(context).inflate(R.layout.image_chooser_dialog, null);
        setContentView(view);

        closeButton = view.findViewById(R.id.btnClose);
        pictureButton = view.findViewById(R.id.btnPicture);
        takePictureButton = view.findViewById(R.id.btnTakePicture);

        closeButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnClose) {
            dismiss();
        } else if (v.getId() == R.id.btnPicture) {
            uploader.chooseImage(uploaderId);
            dismiss();
        } else if (v.getId() == R.id.btnTakePicture) {
            uploader.takePicture(uploaderId);
            dismiss();
        }
    }

}
