package androidx.test.ext.junit;

public final class R {

    public static final class style {
        public static final int WhiteBackgroundDialogTheme = 2131755431;
        public static final int WhiteBackgroundTheme = 2131755432;

        private style() {
        }
    }

    private R() {
    }
}
