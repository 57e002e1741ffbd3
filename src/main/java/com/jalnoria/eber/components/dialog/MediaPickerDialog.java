/*
 * Shows camera and gallery icons and passes each tap to an abstract handler that subclasses
 * implement. Tapping an option does not dismiss the dialog here; touching outside it does.
 */
package com.jalnoria.eber.components.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.queencar.users.R;

public abstract class MediaPickerDialog extends BaseDialog implements View.OnClickListener {
    private ImageView galleryView;

    private ImageView cameraView;

    public MediaPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.new_dialog_media;
    }

    @Override
    protected void initViews() {
        cameraView = (ImageView) findViewById(R.id.ivCamera);
        galleryView = (ImageView) findViewById(R.id.ivGallery);
        galleryView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        // Lets a touch outside close the dialog, since neither option dismisses it.
        setCanceledOnTouchOutside(true);
    }

    public abstract void onCameraClick();

    public abstract void onGalleryClick();

    @Override
    public void onClick(View v) {
        // Clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.ivGallery:
                onGalleryClick();
                break;
            case R.id.ivCamera:
                onCameraClick();
                break;
        }
    }
}
