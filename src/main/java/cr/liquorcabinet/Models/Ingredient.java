/*
 * Plain data holder for one ingredient: its ids, its names, a type string, whole-number cabinet
 * and shopping-cart fields, and an optional list of nested ingredients.
 */
package cr.liquorcabinet.Models;

import java.util.LinkedList;

public class Ingredient {
	
	/**
	 * Three type values; setType stores any string, so nothing limits type to them.
	 */
	public static String TYPE_LIQUOR = "LIQUOR";
	public static String TYPE_GARNISH = "GARNISH";
	public static String TYPE_MIXER = "MIXER";

	private long id;
	private String name;
	private String optionalAssetName;
	private String secondaryName;
	private String type;
	private int isInCabinet;
	private int scrashedOffShoppingCart;
	private int shoppingCart;
	/**
	 * Stays null until set, and the getter returns this same list rather than a copy.
	 */
	private LinkedList<Ingredient> subIngredients;
	
	/**
	 * Kept beside the long id with nothing here linking the two.
	 */
	private int server_id;
	
	public int getServer_id() {
		return server_id;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public long getId() {
		return id;
	}
	
	public String getSecondaryName() {
		return secondaryName;
	}

	public void setSecondaryName(String secondaryName) {
		this.secondaryName = secondaryName;
	}

	public LinkedList<Ingredient> getSubIngredients() {
		return subIngredients;
	}

	public void setSubIngredients(LinkedList<Ingredient> subIngredients) {
		this.subIngredients = subIngredients;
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

	public String getOptionalAssetName() {
		return optionalAssetName;
	}

	public void setOptionalAssetName(String optionalAssetName) {
		this.optionalAssetName = optionalAssetName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getIsInCabinet() {
		return isInCabinet;
	}

	public void setIsInCabinet(int isInCabinet) {
		this.isInCabinet = isInCabinet;
	}

	public int getScrashedOffShoppingCart() {
		return scrashedOffShoppingCart;
	}

	public void setScrashedOffShoppingCart(int scrashedOffShoppingCart) {
		this.scrashedOffShoppingCart = scrashedOffShoppingCart;
	}

	public int getShoppingCart() {
		return shoppingCart;
	}

	public void setShoppingCart(int shoppingCart) {
		this.shoppingCart = shoppingCart;
	}
	
}
