/*
 * Holds one news item's title, summary, source, link and image path. They are set once in the
 * constructor and only read through getters, so an instance never changes after creation.
 */
package kr.co.teldero.kpopidol.BTS;

public class NewsInfoCls {
    private String title;
    private String summary;
    private String source;
    private String link;
    private String imgPath;

    public NewsInfoCls(String title, String summary, String source, String link, String imgPath) {
        this.title = title;
        this.summary = summary;
        this.source = source;
        this.link = link;
        this.imgPath = imgPath;
    }

    public String getTitle() { return this.title; }
    public String getSummary() { return this.summary; }
    public String getSource() { return this.source; }
    public String getLink() { return this.link; }
    public String getImgPath() { return this.imgPath; }
}
