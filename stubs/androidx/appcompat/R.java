/* Working replacement for AppCompat's resource ids that the code names: its dialog theme is the platform's (device default) dialog theme. */
package androidx.appcompat;

public final class R {
    public static final class style {
        public static int Theme_AppCompat_Dialog = android.R.style.Theme_DeviceDefault_Dialog;
    }
}
