package net.renberia.appsport.models;

/**
 * A club as the API returns it; the app only needs its logo.
 */
public class Club {

    private String path_image;

    /**
     * No-argument constructor for Gson, which fills path_image from the JSON key of that name.
     */
    public Club() {

    }

    public String getPathImage() {
        return path_image;
    }
}
