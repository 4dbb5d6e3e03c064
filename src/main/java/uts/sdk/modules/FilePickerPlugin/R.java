package uts.sdk.modules.FilePickerPlugin;

public final class R {
    private R() {}
}
