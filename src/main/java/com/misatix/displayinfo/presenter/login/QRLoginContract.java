package com.misatix.displayinfo.presenter.login;

import android.graphics.Bitmap;

/**
 * Pairs the view callbacks for showing a QR bitmap and reporting a login with the presenter's
 * destroy and SID-check calls.
 */
public interface QRLoginContract {
    public interface View {

        void setupQRImage(Bitmap qrCode);

        void qrLoginSuccess();

    }

    public interface Presenter {

        void destroy();

        void checkQRSid();

    }
}
