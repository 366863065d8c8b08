package cr.liquorcabinet.Models;

/**
 * Plain data holder for a row of the parameters table. All three values are kept as text.
 */
public class Parameter {

	private String name;
	private String type;
	private String value;

	public Parameter() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
