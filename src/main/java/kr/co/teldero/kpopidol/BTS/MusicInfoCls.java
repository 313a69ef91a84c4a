/*
 * Describes one video entry with its IDs, two thumbnail paths, title, artist and album, and
 * implements Parcelable so entries can travel in Bundles and Intents. writeToParcel and the Parcel
 * constructor must handle the fields in the same order: one int, then seven strings. Only the
 * artist and the list ID can change after construction.
 */
package kr.co.teldero.kpopidol.BTS;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicInfoCls implements Parcelable {
	private int id;
	private String videoID;
	private String listID;
	private String thumbDefPath;	//Default Thumbnail Path
	private String thumbStdPath;	//Standard Thumbnail Path
	private String title;
	private String artist;
	private String album;

	public MusicInfoCls(int id, String videoID, String listID, 
						String defPath, String stdPath, String title, 
						String artist, String album) {
		
		this.id = id;
		this.videoID = videoID;
		this.listID = listID;
		this.thumbDefPath = defPath;
		this.thumbStdPath = stdPath;
		this.title = title;
		this.artist = artist;
		this.album = album;
	}	
	
	/* Start Implement Parcelable */
	/* Using Parcelable is more efficient than Serializable in android */
	
	// it should use CREATOR
	public static final Parcelable.Creator<MusicInfoCls> CREATOR = new Parcelable.Creator<MusicInfoCls>() {
		public MusicInfoCls createFromParcel(Parcel in) {
			return new MusicInfoCls(in);
		}

		public MusicInfoCls[] newArray(int size) {
			return new MusicInfoCls[size];
		}
	};
	
	/**
	 * Reads in exactly the order writeToParcel writes; adding or reordering a field on only one
	 * side would shift every later string into the wrong field.
	 */
	public MusicInfoCls(Parcel src) {
		id = src.readInt();
		videoID = src.readString();
		listID = src.readString();
		thumbDefPath = src.readString();
		thumbStdPath = src.readString();
		title = src.readString();
		artist = src.readString();		
		album = src.readString();
	}
	
	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(videoID);
		dest.writeString(listID);
		dest.writeString(thumbDefPath);
		dest.writeString(thumbStdPath);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(album);
	}
	/* End Implement Parcelable */
	
	public int getID() {
		return id;
	}

	public String getVideoID() {
		return videoID;
	}
	
	public String getListID() {
		return listID;
	}
	
	public String getThumbDefPath() {
		return thumbDefPath;
	}
	
	public String getThumbStdPath() {
		return thumbStdPath;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public String getAlbum() {
		return album;
	}
	
	/**
	 * Changes the shared object, so a list copy made with ArrayList.clone in MultiListFragment
	 * sees the new artist too.
	 */
	public void setArtist(String name) {
		artist = name;
	}
	
	public void setListID(String listID) {
		this.listID = listID;
	}
}
