/*
 * Plain data holder for one recipe: ids, names, text, a glass, whole-number fields, ingredient and
 * garnish lists, and missing-ingredient data. It also has static methods that each return a fixed
 * set of recipe ids for a themed group.
 */
package cr.liquorcabinet.Models;

import java.util.LinkedList;

public class Recipe {

	private long id;
	private  String name, notes; 
	private Glass glass;
	/**
	 * Whole-number fields, each stored as given with no range check.
	 */
	private int edited, drinkId, alcoholic, favorite;
	private String information, instructions;
	private int isSuggested;
	private LinkedList<Ingredient> ingredients;
	private LinkedList<Garnish> garnishes;
	/**
	 * The count and the string are set separately, and nothing here derives one from the other.
	 */
	private int missingIngredientsCount;
	private String missingIngredients;
	
	private String ingredientsString;
	private int server_id;

	/**
	 * Stored apart from the glass object; setGlass and setGlass_id don't update each other.
	 */
	private int glass_id;
	
	public int getGlass_id() {
		return glass_id;
	}

	public void setGlass_id(int glass_id) {
		this.glass_id = glass_id;
	}

	public int getServer_id() {
		return server_id;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public String getIngredientsString() {
		return ingredientsString;
	}

	public void setIngredientsString(String ingredientsString) {
		this.ingredientsString = ingredientsString;
	}

	public LinkedList<Garnish> getGarnishes() {
		return garnishes;
	}

	public void setGarnishes(LinkedList<Garnish> garnishes) {
		this.garnishes = garnishes;
	}

	public String getMissingIngredients() {
		return missingIngredients;
	}

	public void setMissingIngredients(String missingIngredients) {
		this.missingIngredients = missingIngredients;
	}

	public int getMissingIngredientsCount() {
		return missingIngredientsCount;
	}

	public void setMissingIngredientsCount(int missingIngredientsCount) {
		this.missingIngredientsCount = missingIngredientsCount;
	}

	public LinkedList<Ingredient> getIngredients() {
		return ingredients;
	}

	public void setIngredients(LinkedList<Ingredient> ingredients) {
		this.ingredients = ingredients;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getAlcoholic() {
		return alcoholic;
	}

	public void setAlcoholic(int alcoholic) {
		this.alcoholic = alcoholic;
	}

	public int getDrinkId() {
		return drinkId;
	}

	public void setDrinkId(int drinkId) {
		this.drinkId = drinkId;
	}

	public int getEdited() {
		return edited;
	}

	public void setEdited(int edited) {
		this.edited = edited;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getIsSuggested() {
		return isSuggested;
	}

	public void setIsSuggested(int isSuggested) {
		this.isSuggested = isSuggested;
	}

	public Glass getGlass() {
		return glass;
	}

	public void setGlass(Glass glass) {
		this.glass = glass;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * Each call builds a new array, so callers may change it freely. Ids are strings; this group
	 * has 10.
	 */
	public static String[] getRecipesIdCocktailsByThePool(){
		String id[] = {"105", "295", "632", "644", "966", "421", "256", "268", "948", "518"};
		return id;
	}

	/**
	 * Eleven ids. "913" is also in the lady and holiday groups, so a recipe may belong to more
	 * than one group.
	 */
	public static String[] getRecipesIdDrinksForBrunch() {
		String id[] = {"150", "385", "565", "666", "913", "833", "953", "725", "557", "401", "397"};
		return id;
	}
	
	/**
	 * Twelve ids, sharing "529" with the gentleman group and "913" with brunch and holidays.
	 */
	public static String[] getRecipesIdDrinksForALady() {
		String id[] = {"69", "928", "255", "529", "917", "219", "875", "866", "891", "913", "669", "694"};
		return id;
	}
	
	/**
	 * Eleven ids.
	 */
	public static String[] getRecipesIdDrinksForAGentleman() {
		String id[] = {"860", "523", "587", "955", "713", "894", "991", "606", "529", "339", "736" };
		return id;
	}
	
	/**
	 * Ten ids.
	 */
	public static String[] getRecipesIdDrinksForHolidays() {
		String id[] = {"987", "988", "417", "598", "839", "889", "913", "946", "179", "990"};
		return id;
	}
	
}
