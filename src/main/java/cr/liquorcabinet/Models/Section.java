package cr.liquorcabinet.Models;

/**
 * One section of an alphabetical list: its title (a letter or "#"), how many rows it holds and
 * the position of its first row.
 */
public class Section {

	public String name;
	public int count;
	public int position;

	public Section(String name, int count, int position) {
		this.name = name;
		this.count = count;
		this.position = position;
	}

}
