package cr.liquorcabinet.Models;

/**
 * Plain data holder for one step of a recipe. An id of 0 marks a step that is not saved yet.
 */
public class RecipeStep {

	private long id;
	private int stepIndex;
	/**
	 * The local id (RECIPES.Z_PK) of the recipe the step belongs to.
	 */
	private int recipeId;
	private String amount;
	private String title;
	/**
	 * Kept separate from the local long id.
	 */
	private int server_id;
	/**
	 * The ingredient the step uses, or 0 for a description step. Not stored in RECIPES_STEPS.
	 */
	private long ingredientId;

	public RecipeStep() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStepIndex() {
		return stepIndex;
	}

	public void setStepIndex(int stepIndex) {
		this.stepIndex = stepIndex;
	}

	public int getRecipeId() {
		return recipeId;
	}

	public void setRecipeId(int recipeId) {
		this.recipeId = recipeId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getServer_id() {
		return server_id;
	}

	public void setServer_id(int server_id) {
		this.server_id = server_id;
	}

	public long getIngredientId() {
		return ingredientId;
	}

	public void setIngredientId(long ingredientId) {
		this.ingredientId = ingredientId;
	}

}
