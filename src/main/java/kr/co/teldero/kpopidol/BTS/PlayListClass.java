/*
 * Holds one playlist row: its database id, name, song count and a default image path. The image
 * path may be null, which tells MyListFragment's adapter to show the folder icon. All fields are
 * set only in the constructor.
 */
package kr.co.teldero.kpopidol.BTS;

public class PlayListClass {
    private int id;
    private String name;
    private int count;
    private String img_def;

    public PlayListClass(int id, String name, int count, String img_def) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.img_def = img_def;
    }

    public int getID() {
        return this.id;
    }
    public String getName() {
        return this.name;
    }
    public int getCount() {
        return this.count;
    }
    public String getImgDef() { return this.img_def;}

}
