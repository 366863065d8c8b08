package cr.liquorcabinet.Models;

/**
 * Plain data holder for a glass. The asset name is the base name of the glass image file.
 */
public class Glass {

	private long id;
	private String name;
	private String assetName;

	public Glass() {
	}

	/**
	 * Sets the asset name from the name by the same rule as DrinksDBHelper.getGlass: lower case,
	 * spaces removed and "-" turned into "_", so "Old-Fashioned Glass" gives "old_fashionedglass".
	 * A null name (no glass row matched a LEFT JOIN) leaves the asset name null.
	 */
	public Glass(long id, String name) {
		this.id = id;
		this.name = name;
		if (name != null) {
			this.assetName = name.toLowerCase().replace(" ", "").replace("-", "_");
		}
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAssetName() {
		return assetName;
	}

	public void setAssetName(String assetName) {
		this.assetName = assetName;
	}

}
