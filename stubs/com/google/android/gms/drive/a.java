// Stand-in for Google Drive's API constants (not served here), as handed to the client builder.
package com.google.android.gms.drive;

public final class a {
    public static final String f = "drive";
    public static final String c = "drive.appfolder";

    private a() {
    }
}
