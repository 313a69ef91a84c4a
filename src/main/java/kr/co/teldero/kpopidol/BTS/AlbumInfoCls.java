/*
 * Holds one album entry's identifiers, artist, title, video and list IDs, two thumbnails, type,
 * album art path, release date and description; each value is set once through the constructor and
 * read back through a getter, and no method changes a field afterwards.
 */
package kr.co.teldero.kpopidol.BTS;

public class AlbumInfoCls {
    private int id;
    private String artist;
    private String title;
    private String videoID;
    private String thumbnail_default;
    private String thumbnail_standard;
    private String listID;
    private int type;
    private String albumart_path;
    private String release_date;
    private String description;

    /**
     * Arguments are positional and eight of them are Strings, so swapping two, such as videoID and
     * listID, still compiles but makes each getter return the other's value; every value, null
     * included, is stored as given without checks.
     */
    public AlbumInfoCls(int id, String artist, String title, String videoID,
                        String thumbnail_default, String thumbnail_standard, String listID, int type, String albumart_path, String release_date, String description) {
        this.id = id;
        this.artist = artist;
        this.title = title;
        this.videoID = videoID;
        this.thumbnail_default = thumbnail_default;
        this.thumbnail_standard = thumbnail_standard;
        this.listID = listID;
        this.type = type;
        this.albumart_path = albumart_path;
        this.release_date = release_date;
        this.description = description;
    }

    public int getID() {
        return this.id;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getTitle() {
        return this.title;
    }

    public String getVideoID(){
        return this.videoID;
    }

    /**
     * getThumbDef returns thumbnail_default and getThumbStd returns thumbnail_standard.
     */
    public String getThumbDef(){
        return this.thumbnail_default;
    }

    public String getThumbStd(){
        return this.thumbnail_standard;
    }

    public String getListID(){
        return this.listID;
    }

    public int getType(){
        return this.type;
    }

    public String getAlbumartPath(){
        return this.albumart_path;
    }

    public String getReleaseDate(){
        return this.release_date;
    }

    public String getDescription(){
        return this.description;
    }
}
