package cr.liquorcabinet.Models;

/**
 * Plain data holder for a garnish.
 */
public class Garnish {

	private long id;
	private String name;
	/**
	 * Kept separate from the local long id.
	 */
	private int server_id;

	public Garnish() {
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

	public int getServer_id() {
		return server_id;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

}
