/*
 * Checks the activity's display rotation on every sensor event. When it differs from the dialog's
 * last recorded rotation, it records the new value and schedules the dialog to apply it 100 ms
 * later on the dialog's handler. Accuracy changes are ignored.
 */
package com.wellevex.crosspromotion.ad.h5.view;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

public final class OrientationListener implements SensorEventListener {
    public final H5AdDialog host;

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    public OrientationListener(H5AdDialog dialog) {
        this.host = dialog;
    }

    public static final void applyLastRotation(H5AdDialog dialog) {
        dialog.applyRotation(dialog.lastRotation);
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        if (this.host.lastRotation != this.host.activity.getWindowManager().getDefaultDisplay().getRotation()) {
            this.host.lastRotation = this.host.activity.getWindowManager().getDefaultDisplay().getRotation();
            H5AdDialog dialog = this.host;
            Handler handler = dialog.handler;
            // Without a handler the new rotation is still recorded, but this listener never
            // applies it.
            if (handler != null) {
                // 延迟处理屏幕旋转
                handler.postDelayed(() -> applyLastRotation(dialog), 100L);
            }
        }
    }
}
