// Stand-in for the app server: the app-version record that GET /app/version answers (tests set its fields).
package appserver;

public class AppVersion {
    public int latestVersionCode;
    /** A file the server itself serves: baseUrl() + "files/" + a name in files. */
    public String downloadUrl;
    public int size;
    public boolean gpUpgrade;
    public boolean showUpdateWindow = true;
    public String versionDescription;
    public int minAvailableVersion;
}
