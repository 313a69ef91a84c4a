/*
 * Holds one group member's profile as fourteen fields, all set once through the constructor and
 * exposed only through getters, so an instance never changes after creation. Localized and English
 * variants sit side by side for the name, real name and description. Height, weight and birth date
 * are kept as strings, so callers do any parsing or formatting themselves.
 */
package kr.co.teldero.kpopidol.BTS;

public class MemberInfoCls {
	private int id;
	private String group_name;
	private String name;
	private String eng_name;
	private String real_name;
	private String eng_real_name;
	private String born_date;
	private String position;
	private String photo_path;
	private String genres;
	private String height;
	private String weight;
	private String description;
	private String eng_description;
	
	/**
	 * Arguments are positional and, apart from id, all strings, so swapping two neighbours such as
	 * height and weight still compiles; keep each caller's order matched to this signature.
	 */
	public MemberInfoCls(int id, String group_name, String name, String eng_name, String real_name,
						String eng_real_name, String born_date, String position, String photo_path, String genres, 
						String height, String weight, String description, String eng_description) {
		this.id = id;
		this.group_name = group_name;
		this.name = name;
		this.eng_name = eng_name;
		this.real_name = real_name;
		this.eng_real_name = eng_real_name;
		this.born_date = born_date;
		this.position = position;
		this.photo_path = photo_path;
		this.genres = genres;
		this.height = height;
		this.weight = weight;
		this.description = description;
		this.eng_description = eng_description;
	}
	
	public int getID() {
		return id;
	}
	
	public String getGroupName() {
		return group_name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getEngName() {
		return eng_name;
	}
	
	public String getRealName() {
		return real_name;
	}
	
	public String getEngRealName() {
		return eng_real_name;
	}
	
	public String getBornDate() {
		return born_date;
	}
	
	public String getPosition() {
		return position;
	}
	
	public String getPhotoPath() {
		return photo_path;
	}
	
	public String getGenres() {
		return genres;
	}
	
	public String getHeight() {
		return height;
	}
	
	public String getWeight() {
		return weight;
	}
	
	public String getDescription() {
		return description;
	}

	public String getEngDescription() {
		return eng_description;
	}
	
}
