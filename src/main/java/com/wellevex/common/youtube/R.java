package com.wellevex.common.youtube;

/** The resources of YoutubeDialog, at the ids that res/values/public.xml pins. */
public final class R {
    private R() {}

    public static final class id {
        public static int iv_bg = 0x7f0a04a0;
        public static int iv_close = 0x7f0a023b;
        public static int youtube_view = 0x7f0a04a1;

        private id() {}
    }

    public static final class layout {
        public static int dialog_youtube = 0x7f0d0160;

        private layout() {}
    }

    public static final class style {
        public static int YoutubeAdDialogStyle = 0x7f130260;

        private style() {}
    }
}
