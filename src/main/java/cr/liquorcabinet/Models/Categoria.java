package cr.liquorcabinet.Models;

import java.util.LinkedList;

/**
 * Plain data holder for a drink category. The recipe list handed in and returned is the stored
 * object, so callers share it.
 */
public class Categoria {

	private long id;
	private String name;
	/**
	 * Number of recipes in the category as counted by the query. Defaults to 0.
	 */
	private int count;
	/**
	 * Stays null until setRecipeList is called; callers test for null to know whether the list
	 * has been loaded. Volatile because a background task fills it while another thread waits.
	 */
	private volatile LinkedList<Recipe> recipeList;
	/**
	 * True while the category's recipes are being loaded.
	 */
	private volatile boolean loading;

	public Categoria() {
	}

	/**
	 * Only the name is set; the recipe list stays null.
	 */
	public Categoria(String name) {
		this.name = name;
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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public LinkedList<Recipe> getRecipeList() {
		return recipeList;
	}

	public void setRecipeList(LinkedList<Recipe> recipeList) {
		this.recipeList = recipeList;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

}
