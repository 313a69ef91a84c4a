/*
 * Holds a fixed snapshot of one playback item: play time, video ID, title, artist, image path and
 * a playing flag. Every field is set in the constructor and there are no setters, so a changed
 * state needs a new instance.
 */
package kr.co.teldero.kpopidol.BTS;

public class MusicDataCls {
	private int playTime;
	private String videoID;
	private String title;
	private String artist;
	private String imgPath;
	private boolean isPlaying;
	
	public MusicDataCls(int playtime, String videoID, String title, 
					String artist, String imgPath, boolean isPlaying) {
		this.playTime = playtime;
		this.videoID = videoID;
		this.title = title;
		this.artist = artist;
		this.imgPath = imgPath;
		this.isPlaying = isPlaying;
	}
	
	public int getPlayTime() {
		return playTime;
	}
	
	public String getVideoID() {
		return videoID;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public String getImgPath() {
		return imgPath;
	}
	
	/**
	 * Returns the isPlaying field set at construction.
	 */
	public boolean getIsPlaying() {
		return isPlaying;
	}
}
