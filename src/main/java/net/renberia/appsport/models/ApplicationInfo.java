/*
 * Read-only holder for an application's name, platform, current version and update URL; nothing in
 * the class assigns the fields, so unset ones read as null.
 */
package net.renberia.appsport.models;

public class ApplicationInfo {

    private String application;
    private String plateform;
    private String current_version;
    private String url_update;

    public ApplicationInfo(){

    }

    public String getApplication(){
        return application;
    }

    public String getPlateform() {
        return plateform;
    }

    public String getCurrent_version() {
        return current_version;
    }

    public String getUrl_update() {
        return url_update;
    }

}
