/*
 * Reads and writes a cocktail database of ingredients, recipes, categories, glasses, garnishes and
 * recipe steps. It turns SQLite cursor rows into model objects and stores models with
 * insert-or-replace. Each method gets a database handle from DBConnection, runs its statement,
 * reads columns by position, and closes the cursor and the handle before returning. Some readers
 * call other readers for every row, such as sub-ingredients per ingredient or the full ingredient
 * list per filtered recipe, and those inner calls get and close a handle while the outer cursor is
 * still being read. Top-level ingredients have a null SECONDARYNAME; a sub-ingredient stores its
 * parent's NAME there.
 */
package cr.liquorcabinet.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cr.liquorcabinet.Models.Categoria;
import cr.liquorcabinet.Models.Garnish;
import cr.liquorcabinet.Models.Glass;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.Models.RecipeStep;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Keeps no instance fields of its own; each public method fetches its own database handle from the
 * inherited accessors.
 */
public class DrinksDBHelper extends DBConnection {
    /**
     * Table and column names used as ContentValues keys by the save methods. The SELECT strings
     * spell the same names inline, so a schema rename has to be made in both places.
     */
    private static String table_ingredients = "INGREDIENTS";
    private static String Z_PK = "Z_PK";
    private static String SCRATCHEDOFFSHOPPINGCART = "SCRATCHEDOFFSHOPPINGCART";
    private static String SHOPPINGCART = "SHOPPINGCART";
    private static String NAME = "NAME";
    private static String OPTIONALASSETNAME = "OPTIONALASSETNAME";
    private static String SECONDARYNAME = "SECONDARYNAME";
    private static String TYPE = "TYPE";
    private static String CABINET = "CABINET";
    /**
     * Lower-case spelling of the server id column. SQLite matches column names without regard to
     * case, so queries that write SERVER_ID reach the same column.
     */
    private static String server_id = "server_id";

    /**
     * Passes the context up to DBConnection, which supplies the getWritableDatabase and
     * getReadableDatabase handles used below.
     */
    public  DrinksDBHelper(Context c){
        super(c);
    }

    /*
    * **************************************************************************************************
    *       INICIO      -      DELETES
    * **************************************************************************************************
    * */

    public void deleteRecipeCategories(long recipeId) {
        // Removes every link between this recipe and any category in categories_recipes. The
        // category rows themselves stay, and the id is bound as a ? argument instead of being
        // spliced into the SQL.
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.delete("categories_recipes", "recipe = ?", new String[]{String.valueOf(recipeId)});
            db.close();
        } catch (Exception ioe) {
            // Any exception, including one from opening the database, is rethrown as an unchecked
            // Error holding only the message text, so callers need no catch; on that path close is
            // not reached.
            throw new Error("Error: " + ioe.getMessage());
        }
    }
    /*
    * **************************************************************************************************
    *       FINAL      -      DELETES
    * **************************************************************************************************
    * */

    /*
    * **************************************************************************************************
    *       INICIO      -      GETS/SELECTS
    * **************************************************************************************************
    * */

    public LinkedList<Categoria> getCategoryList() {
        // Every category appears once, even one with no recipes: the LEFT JOIN keeps it, and
        // COUNT(CR.RECIPE) skips the null join column, giving 0. A category linked to three
        // recipes yields RECIPES = 3, which is read into count from column 2.
        LinkedList<Categoria> lista = new LinkedList<>();
        String query = "SELECT  distinct C.Z_PK, C.NAME, COUNT(CR.RECIPE) AS RECIPES FROM CATEGORIES AS C" +
                " LEFT JOIN CATEGORIES_RECIPES AS CR ON CR.CATEGORY=C.Z_PK " +
                " GROUP BY C.Z_PK ORDER BY C.NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Categoria p = new Categoria();
                p.setId(cursor.getLong(0));
                p.setName(cursor.getString(1));
                p.setCount(cursor.getInt(2));
                // Recipes are not loaded here; each category gets an empty list, unlike
                // getCategory, which runs getRecipesByCategory for each row.
                p.setRecipeList(new LinkedList<Recipe>());
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public Categoria getCategoryById(int id) {
        // Returns null when no row has this key; only id and name are filled, and count and recipe
        // list are left unset.
        String query = "SELECT  C.Z_PK, C.NAME FROM CATEGORIES AS C " +
                " WHERE C.Z_PK = " + id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Categoria p = null;
        if (cursor.moveToFirst()) {
            p = new Categoria();
            p.setId(cursor.getLong(0));
            p.setName(cursor.getString(1));
        }
        cursor.close();
        db.close();
        return p;
    }

    public LinkedList<Categoria> getCategory(long recipe_id) {
        // Returns the categories linked to one recipe. The WHERE on CR.RECIPE drops unmatched join
        // rows, so the LEFT JOIN acts as an inner join and COUNT counts only this recipe's links.
        // A category holding ten recipes still reports 1 when this recipe is linked to it once.
        String query = "SELECT  distinct C.Z_PK, C.NAME, COUNT(CR.RECIPE) AS RECIPES FROM CATEGORIES AS C" +
                " LEFT JOIN CATEGORIES_RECIPES AS CR ON CR.CATEGORY=C.Z_PK WHERE CR.RECIPE = " + recipe_id +
                " GROUP BY C.Z_PK ORDER BY C.NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        LinkedList<Categoria> lista = new LinkedList<>();
        if (cursor.moveToFirst()) {
            do {
                Categoria p = new Categoria();
                p.setId(cursor.getLong(0));
                p.setName(cursor.getString(1));
                p.setCount(cursor.getInt(2));
                // One further query per category fills its full recipe list; getRecipesByCategory
                // gets and closes its own handle while this cursor is still open.
                p.setRecipeList(this.getRecipesByCategory(p.getId()));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getIngredientList() {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Columns are read back by position 0 to 8 in exactly this order, which every ingredient
        // reader here repeats, so adding or moving a column means changing both the SELECT and the
        // setters. Only top-level rows with a non-empty name are returned.
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                " WHERE SECONDARYNAME ISNULL AND NAME<>'' ORDER BY NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setServer_id(cursor.getInt(8));
                // Sub-ingredients are looked up by this row's NAME, one extra query per
                // ingredient, because a child row stores its parent's name in SECONDARYNAME.
                p.setSubIngredients(this.getSubIngredientList(p.getName()));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    /**
     * Returns the ids of every ingredient used by the recipes that contain all of the given
     * ingredients. For ids 4 and 7, the subquery becomes recipes with ingredient 4 INTERSECT
     * recipes with ingredient 7, and the outer select lists each distinct INGREDIENT of those
     * recipes, which includes 4 and 7 themselves.
     */
    public ArrayList<Integer> getIngredientsFILTER(ArrayList<Ingredient> ingredients) {
        ArrayList<Integer> lista = new ArrayList<>();

        String query = "SELECT DISTINCT INGREDIENT FROM INGREDIENTS_RECIPES AS IR " +
                " WHERE IR.RECIPE IN (";
        for (Ingredient i : ingredients){
            query += "SELECT DISTINCT RECIPE FROM INGREDIENTS_RECIPES WHERE INGREDIENT = "+ i.getId();
            // The element is compared by reference with the list's last item, so INTERSECT is
            // placed between consecutive subqueries and not after the final one.
            if (i != ingredients.get(ingredients.size()-1)){
                query += " INTERSECT ";
            }
        }
        query += " ) ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                lista.add(cursor.getInt(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public Ingredient getIngredientBySERVER_ID(int id) {
        // Finds the ingredient carrying this server id. Only the first matching row is read, null
        // is returned when there is none, and sub-ingredients are left unset.
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                " where NAME<>'' AND SERVER_ID = " + id ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Ingredient p = null;
        if (cursor.moveToFirst()) {
            p = new Ingredient();
            p.setId(cursor.getLong(0));
            p.setScrashedOffShoppingCart(cursor.getInt(1));
            p.setShoppingCart(cursor.getInt(2));
            p.setIsInCabinet(cursor.getInt(3));
            p.setName(cursor.getString(4));
            p.setOptionalAssetName(cursor.getString(5));
            p.setSecondaryName(cursor.getString(6));
            p.setType(cursor.getString(7));
            p.setServer_id(cursor.getInt(8));
        }
        cursor.close();
        db.close();
        return p;
    }

    public LinkedList<Ingredient> getIngredientTypesList() {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Same rows and order as getIngredientList, but each sub-ingredient list is set empty
        // instead of queried, so this costs a single query.
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                " WHERE NAME<>'' AND SECONDARYNAME ISNULL ORDER BY NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setServer_id(cursor.getInt(8));
                p.setSubIngredients(new LinkedList<Ingredient>());
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getIngredientListByType(String type) {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Top-level ingredients whose TYPE equals the given string exactly, placed between single
        // quotes in the SQL; each still gets its sub-ingredients by one query per row.
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                " WHERE  NAME<>'' AND SECONDARYNAME ISNULL AND TYPE ='" + type + "' ORDER BY NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setServer_id(cursor.getInt(8));
                p.setSubIngredients(this.getSubIngredientList(p.getName()));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getRelatedIngredientListByType(long ingredient_id, String type) {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Finds top-level ingredients that share at least one recipe with ingredient_id, excluding
        // that ingredient. The WHERE on IR.RECIPE discards unmatched join rows, and DISTINCT keeps
        // an ingredient once even when it shares several recipes. If ingredient 4 is in recipes 10
        // and 11 and ingredient 9 is in both, 9 is listed once.
        String query = " SELECT DISTINCT Z_PK,SCRATCHEDOFFSHOPPINGCART,SHOPPINGCART,CABINET,NAME,OPTIONALASSETNAME,SECONDARYNAME,TYPE, I.server_id " +
                "  FROM INGREDIENTS AS I " +
                " LEFT JOIN INGREDIENTS_RECIPES AS IR ON IR.INGREDIENT = I.Z_PK " +
                " WHERE  I.NAME<>'' AND I.Z_PK <> " + ingredient_id + " AND SECONDARYNAME IS NULL " +
                " AND IR.RECIPE IN (SELECT RECIPE FROM INGREDIENTS_RECIPES WHERE INGREDIENT= " + ingredient_id + ") ";
        // A null type leaves TYPE unrestricted; any other value adds an exact match.
        if (type != null) {
            query += " AND I.TYPE = '"+ type +"' ";
        }
        query += " ORDER BY I.NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setServer_id(cursor.getInt(8));
                p.setSubIngredients(this.getSubIngredientList(p.getName()));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getOwnedIngredientList() {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Rows marked CABINET = 1, sub-ingredients included since SECONDARYNAME is not tested;
        // each gets an empty sub-ingredient list.
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                " WHERE  NAME<>'' AND CABINET = 1  ORDER BY NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setServer_id(cursor.getInt(8));
                p.setSubIngredients(new LinkedList<Ingredient>());
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getSubIngredientList(String parentName) {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Finds the children of one parent by matching SECONDARYNAME to parentName. Single quotes
        // in the name are doubled so that a name containing an apostrophe stays inside the SQL
        // literal, and a null parentName throws NullPointerException at replace. Children get no
        // sub-ingredient list of their own.
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                " WHERE  NAME<>'' AND SECONDARYNAME IS NOT NULL AND SECONDARYNAME ='" + parentName.replace("'", "''") + "' ORDER BY NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setServer_id(cursor.getInt(8));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getOwnedIngredientList(ArrayList<String> typesList) {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Each type is wrapped in single quotes and joined with commas, so a list of x and y
        // becomes 'x','y'. An empty list yields '' and matches only rows whose TYPE is the empty
        // string.
        String types = "'" + TextUtils.join("','", typesList)+"'";
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                " WHERE  NAME<>'' AND CABINET = 1  AND TYPE IN ("+ types +") ORDER BY NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setServer_id(cursor.getInt(8));
                p.setSubIngredients(new LinkedList<Ingredient>());
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }
    /*
    * **************************************************************************************************
    *       FINAL      -      GETS/SELECTS
    * **************************************************************************************************
    * */

    /*
    * **************************************************************************************************
    *       INICIO      -      POSTS/INSERTS
    * **************************************************************************************************
    * */

    public Garnish save(Garnish garnish) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // An id of 0 marks a new garnish: Z_PK is left out so SQLite assigns the key. A non-zero
        // id is written as Z_PK, and CONFLICT_REPLACE then deletes the row holding that key before
        // inserting, so any column not put here falls back to its default.
        if (garnish.getId() != 0) {
            values.put(Z_PK, garnish.getId());
        }
        values.put(NAME, garnish.getName());
        values.put(server_id, garnish.getServer_id());
        long id = db.insertWithOnConflict("garnishes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The returned row id is cast to int and stored back on the model. insertWithOnConflict
        // returns -1 when the insert fails, and that -1 is then stored as the id.
        garnish.setId((int) id);
        db.close();
        return garnish;
    }

    public RecipeStep save(RecipeStep recipeStep) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Follows the same rule as the garnish save: 0 lets SQLite pick Z_PK, and any other id
        // replaces that row. getRecipeSteps later selects steps by the RECIPE value written here.
        if (recipeStep.getId() != 0) {
            values.put("Z_PK", recipeStep.getId());
        }
        values.put("STEPINDEX", recipeStep.getStepIndex());
        values.put("RECIPE", recipeStep.getRecipeId());
        values.put("STEPAMOUNT", recipeStep.getAmount());
        values.put("STEPTITLE", recipeStep.getTitle());
        values.put(server_id, recipeStep.getServer_id());
        long id = db.insertWithOnConflict("recipes_steps", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        recipeStep.setId((int) id);
        db.close();
        return recipeStep;
    }

    public Glass save(Glass glass) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Z_PK is always written, 0 included, and the insert result is ignored, so the glass keeps
        // whatever id it came with.
        values.put("Z_PK", glass.getId());
        values.put("name", glass.getName());
        db.insertWithOnConflict("glasses", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return glass;
    }

    public Ingredient save(Ingredient ingredient) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A zero id inserts a new row with a generated key; a non-zero id replaces the existing
        // row with that key, rewriting every flag and name column from the model.
        if (ingredient.getId() != 0) {
            values.put(Z_PK, ingredient.getId());
        }
        values.put(SCRATCHEDOFFSHOPPINGCART, ingredient.getScrashedOffShoppingCart());
        values.put(SHOPPINGCART, ingredient.getShoppingCart());
        values.put(NAME, ingredient.getName());
        values.put(OPTIONALASSETNAME, ingredient.getOptionalAssetName());
        values.put(SECONDARYNAME, ingredient.getSecondaryName());
        values.put(TYPE, ingredient.getType());
        values.put(CABINET, ingredient.getIsInCabinet());
        values.put(server_id, ingredient.getServer_id());
        long id = db.insertWithOnConflict(table_ingredients, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        ingredient.setId((int) id);
        db.close();
        return ingredient;
    }

    public Categoria save(Categoria categoria) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // As in the glass save, the key comes from the model, including 0, and the row id returned
        // by the insert is not read.
        values.put("Z_PK", categoria.getId());
        values.put("name", categoria.getName());
        db.insertWithOnConflict("categories", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        return categoria;
    }

    public void saveIngredientRecipe(long ingredientId, long recipeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Stores the ingredient-recipe pair as given; nothing is checked against the ingredient or
        // recipe tables here.
        values.put("INGREDIENT", ingredientId);
        values.put("RECIPE", recipeId);
        db.insertWithOnConflict("ingredients_recipes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void saveGarnishRecipe(long garnish, long recipeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Garnish counterpart of saveIngredientRecipe; getRecipesGarnishesList reads these rows
        // back by RECIPE.
        values.put("GARNISH", garnish);
        values.put("RECIPE", recipeId);
        db.insertWithOnConflict("garnishes_recipes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void saveCategory(long categoryId, long recipeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Links a category to a recipe. getCategory and getRecipesByCategory join through these
        // rows, and deleteRecipeCategories removes all of a recipe's links at once.
        values.put("CATEGORY", categoryId);
        values.put("RECIPE", recipeId);
        db.insertWithOnConflict("categories_recipes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public Recipe save(Recipe recipe) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (recipe.getId() != 0) {
            values.put(Z_PK, recipe.getId());
        }
        values.put("ALCOHOLIC", recipe.getAlcoholic());
        values.put("DRINKID", recipe.getDrinkId());
        values.put("EDITED", recipe.getEdited());
        values.put("FAVORITE", recipe.getFavorite());
        values.put("ISSUGGESTED", recipe.getIsSuggested());
        // The recipe must carry a glass, since its id is read without a null check; only the glass
        // key is stored, not the glass row.
        values.put("GLASS", recipe.getGlass().getId());
        values.put("INFORMATION", recipe.getInformation());
        values.put("INSTRUCTIONS", recipe.getInstructions());
        values.put("NAME", recipe.getName());
        values.put("NOTES", recipe.getNotes());
        values.put(server_id, recipe.getServer_id());
        long id = db.insertWithOnConflict("recipes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        recipe.setId((int) id);
        if (recipe.getDrinkId() == 0) {
            // The queries group by DRINKID, so each recipe needs one of its own: a synced recipe
            // takes its server id, one created in the app the negative of its row id.
            recipe.setDrinkId(recipe.getServer_id() != 0 ? recipe.getServer_id() : -(int) id);
            // The new DRINKID is written by a second statement keyed on the row id, which exists
            // only after the insert. A recipe with no server id that lands in row 12 gets DRINKID
            // -12, and one with server id 305 gets 305; a non-zero DRINKID is left as it is.
            ContentValues drinkId = new ContentValues();
            drinkId.put("DRINKID", recipe.getDrinkId());
            db.update("recipes", drinkId, Z_PK + "=?", new String[]{String.valueOf(id)});
        }
        db.close();
        return recipe;
    }

    /*
    * **************************************************************************************************
    *       FINAL      -      POSTS/INSERTS
    * **************************************************************************************************
    * */

    /*
    * **************************************************************************************************
    *       INICIO      -      SPECIFIC APP
    * **************************************************************************************************
    * */

    public ArrayList<String> getOwnedIngredientIDS() {
        ArrayList<String> list = new ArrayList<>();
        // Returns, as strings, the ids of ingredients counted as owned. AND binds tighter than OR,
        // so a row qualifies when any joined i2 is in the cabinet, or when it is itself top-level
        // and in the cabinet. i2 matches children and rows sharing a non-null asset name, i1
        // itself included. A top-level row with cabinet 0 whose child has cabinet 1 is therefore
        // returned.
        String query = "SELECT  distinct i1.Z_PK " +
                " FROM INGREDIENTS as i1 " +
                " left join INGREDIENTS as i2 on (i1.name = i2.secondaryname OR i1.optionalassetname = i2.optionalassetname) " +
                " WHERE  i2.cabinet=1 OR i1.cabinet=1 and i1.secondaryname is null ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public ArrayList<String> getOwnedSelectedIngredientID(long filter_id) {
        ArrayList<String> list = new ArrayList<>();
        // For ingredient filter_id, returns the top-level ingredients related to it: its parent,
        // found through its SECONDARYNAME; any top-level row sharing its non-null asset name; and
        // itself when it is top-level with an asset name. CABINET is not checked, and ids come
        // back as strings.
        String query = "SELECT  distinct i1.Z_PK " +
                " FROM INGREDIENTS as i1 " +
                "  left join INGREDIENTS as i2 on (i1.name = i2.secondaryname OR i1.optionalassetname = i2.optionalassetname) " +
                "  WHERE  i1.secondaryname is null  and i2.Z_PK = " + filter_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return list;
    }

    public LinkedList<Recipe> getRecipesListById(String[] ids) {
        LinkedList<Recipe> lista = new LinkedList<>();
        // The ids are matched against DRINKID, not Z_PK, and are joined with commas straight into
        // IN (...), so each must be a numeric string.
        String filter = TextUtils.join(",", ids);
        // Grouping by DRINKID folds recipes that share a drink id into one row, and SQLite fills
        // the plain R and G columns from one row of each group. GROUP_CONCAT joins the ingredient
        // names with ', ', for example "Lime, Rum".
        String query = "SELECT distinct R.Z_PK, R.ALCOHOLIC, R.DRINKID, R.EDITED, R.FAVORITE," +
                " R.ISSUGGESTED, R.GLASS, R.INFORMATION, R.INSTRUCTIONS, R.NAME, R.NOTES," +
                " G.Z_PK, G.NAME, GROUP_CONCAT(I.NAME,', ') as ingredients, R.server_id  " +
                " FROM RECIPES AS R " +
                " LEFT JOIN GLASSES AS G ON R.GLASS = G.Z_PK " +
                " LEFT JOIN INGREDIENTS_RECIPES AS IR ON IR.RECIPE =  R.Z_PK "+
                " LEFT JOIN INGREDIENTS AS I ON I.Z_PK= IR.INGREDIENT "+
                " WHERE DRINKID IN (" + filter + ") " +
                " group by R.drinkid order by R.name";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Recipe p = new Recipe();
                p.setId(cursor.getLong(0));
                p.setAlcoholic(cursor.getInt(1));
                p.setDrinkId(cursor.getInt(2));
                p.setEdited(cursor.getInt(3));
                p.setFavorite(cursor.getInt(4));
                p.setIsSuggested(cursor.getInt(5));
                // The glass is built from the joined columns 11 and 12; R.GLASS at column 6 is
                // selected but not read, and the remaining recipe fields come from 7 to 10.
                p.setGlass(new Glass(cursor.getLong(11), cursor.getString(12)));
                p.setInformation(cursor.getString(7));
                p.setInstructions(cursor.getString(8));
                p.setName(cursor.getString(9));
                p.setNotes(cursor.getString(10));
                p.setIngredientsString(cursor.getString(13));
                p.setServer_id(cursor.getInt(14));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Recipe> getFavoritesRecipesList() {
        LinkedList<Recipe> lista = new LinkedList<>();
        // Recipes with FAVORITE = 1, one row per DRINKID, mapped exactly as in getRecipesListById.
        String query = "SELECT distinct R.Z_PK, R.ALCOHOLIC, R.DRINKID, R.EDITED, R.FAVORITE," +
                " R.ISSUGGESTED, R.GLASS, R.INFORMATION, R.INSTRUCTIONS, R.NAME, R.NOTES," +
                " G.Z_PK, G.NAME, GROUP_CONCAT(I.NAME,', ') as ingredients, R.server_id  " +
                " FROM RECIPES AS R " +
                " LEFT JOIN GLASSES AS G ON R.GLASS = G.Z_PK " +
                " LEFT JOIN INGREDIENTS_RECIPES AS IR ON IR.RECIPE =  R.Z_PK "+
                " LEFT JOIN INGREDIENTS AS I ON I.Z_PK= IR.INGREDIENT "+
                " WHERE  R.FAVORITE=1  group by R.drinkid order by R.name";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Recipe p = new Recipe();
                p.setId(cursor.getLong(0));
                p.setAlcoholic(cursor.getInt(1));
                p.setDrinkId(cursor.getInt(2));
                p.setEdited(cursor.getInt(3));
                p.setFavorite(cursor.getInt(4));
                p.setIsSuggested(cursor.getInt(5));
                p.setGlass(new Glass(cursor.getLong(11), cursor.getString(12)));
                p.setInformation(cursor.getString(7));
                p.setInstructions(cursor.getString(8));
                p.setName(cursor.getString(9));
                p.setNotes(cursor.getString(10));
                p.setIngredientsString(cursor.getString(13));
                p.setServer_id(cursor.getInt(14));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Recipe> getFilterRecipes(ArrayList<String> ids) {
        LinkedList<Recipe> lista = new LinkedList<>();
        String filter = TextUtils.join(",", ids);
        // Keeps recipes that use at least one ingredient in ids. The WHERE runs before grouping,
        // so GROUP_CONCAT sees only the matching ingredients. With ids 3 and 5, a recipe of 3, 5
        // and 8 gets a string naming 3 and 5 only, while its full list comes from the per-row
        // query below.
        String query = "SELECT distinct R.Z_PK, R.ALCOHOLIC, R.DRINKID, R.EDITED, R.FAVORITE," +
                " R.ISSUGGESTED, R.GLASS, R.INFORMATION, R.INSTRUCTIONS, R.NAME, R.NOTES " +
                ", G.Z_PK, G.NAME, GROUP_CONCAT(I.NAME,', ') as ingredients " +
                ", R.server_id  FROM RECIPES AS R  " +
                "LEFT JOIN GLASSES AS G ON R.GLASS = G.Z_PK  " +
                "LEFT JOIN INGREDIENTS_RECIPES AS IR ON IR.RECIPE = R.Z_PK  " +
                "LEFT JOIN INGREDIENTS AS I ON I.Z_PK= IR.INGREDIENT " +
                "WHERE IR.INGREDIENT IN (" + filter + ")  " +
                "group by R.drinkid ORDER BY R.NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Recipe p = new Recipe();
                p.setId(cursor.getLong(0));
                p.setAlcoholic(cursor.getInt(1));
                p.setDrinkId(cursor.getInt(2));
                p.setEdited(cursor.getInt(3));
                p.setFavorite(cursor.getInt(4));
                p.setIsSuggested(cursor.getInt(5));
                p.setGlass(new Glass(cursor.getLong(11), cursor.getString(12)));
                p.setInformation(cursor.getString(7));
                p.setInstructions(cursor.getString(8));
                p.setName(cursor.getString(9));
                p.setNotes(cursor.getString(10));
                p.setIngredientsString(cursor.getString(13));
                p.setServer_id(cursor.getInt(14));
                // Each recipe row costs two more queries: the full ingredient list, then
                // setMissingIngredients comparing it with ids. Continuing the example, ingredient
                // 8 becomes the one missing name with a count of 1, unless it is a garnish.
                p.setIngredients(this.getRecipesIngredientList(p.getId()));
                p = this.setMissingIngredients(p, ids);
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Recipe> getRecipesByCategory(long category_id) {
        LinkedList<Recipe> lista = new LinkedList<>();
        // Grouped by Z_PK instead of DRINKID, so recipes sharing a drink id are listed separately
        // here. The WHERE on CR.CATEGORY turns its LEFT JOIN into an inner one, keeping only
        // recipes linked to this category.
        String query = "SELECT distinct R.Z_PK, R.ALCOHOLIC, R.DRINKID, R.EDITED, R.FAVORITE," +
                " R.ISSUGGESTED, R.GLASS, R.INFORMATION, R.INSTRUCTIONS, R.NAME, R.NOTES " +
                ", G.Z_PK, G.NAME, GROUP_CONCAT(I.NAME,', ') as ingredients " +
                ", R.server_id   FROM RECIPES AS R  " +
                "LEFT JOIN GLASSES AS G ON R.GLASS = G.Z_PK  " +
                "LEFT JOIN CATEGORIES_RECIPES AS CR ON CR.RECIPE = R.Z_PK  " +
                "LEFT JOIN INGREDIENTS_RECIPES AS IR ON IR.RECIPE =  R.Z_PK "+
                "LEFT JOIN INGREDIENTS AS I ON I.Z_PK= IR.INGREDIENT "+
                "WHERE CR.CATEGORY = " + category_id + "   group by R.Z_PK ORDER BY R.NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // The try/finally closes the cursor and the handle even when a getter throws partway
        // through the rows.
        try {
            if (cursor.moveToFirst()) {
                do {
                    Recipe p = new Recipe();
                    p.setId(cursor.getLong(0));
                    p.setAlcoholic(cursor.getInt(1));
                    p.setDrinkId(cursor.getInt(2));
                    p.setEdited(cursor.getInt(3));
                    p.setFavorite(cursor.getInt(4));
                    p.setIsSuggested(cursor.getInt(5));
                    p.setGlass(new Glass(cursor.getLong(11), cursor.getString(12)));
                    p.setInformation(cursor.getString(7));
                    p.setInstructions(cursor.getString(8));
                    p.setName(cursor.getString(9));
                    p.setNotes(cursor.getString(10));
                    p.setIngredientsString(cursor.getString(13));
                    p.setServer_id(cursor.getInt(14));
                    lista.add(p);

                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
            db.close();
        }
        return lista;
    }

    public LinkedList<Recipe> getRecipesAll(){
        LinkedList<Recipe> lista = new LinkedList<>();
        // Returns every recipe, one per row key. A recipe with no ingredient links still appears,
        // with a NULL ingredients string, because GROUP_CONCAT over only null names yields NULL.
        String query = "SELECT distinct R.Z_PK, R.ALCOHOLIC, R.DRINKID, R.EDITED, R.FAVORITE," +
                " R.ISSUGGESTED, R.GLASS, R.INFORMATION, R.INSTRUCTIONS, R.NAME, R.NOTES " +
                ", G.Z_PK, G.NAME, GROUP_CONCAT(I.NAME,', ') as ingredients" +
                ", R.server_id  FROM RECIPES AS R  " +
                "LEFT JOIN GLASSES AS G ON R.GLASS = G.Z_PK " +
                "LEFT JOIN INGREDIENTS_RECIPES AS IR ON R.Z_PK = IR.RECIPE " +
                "LEFT JOIN INGREDIENTS AS I ON I.Z_PK=IR.INGREDIENT  " +
                "group by R.Z_PK ORDER BY R.NAME";

        // One of the two methods here that ask for a readable handle; the statement only reads.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    Recipe p = new Recipe();
                    p.setId(cursor.getLong(0));
                    p.setAlcoholic(cursor.getInt(1));
                    p.setDrinkId(cursor.getInt(2));
                    p.setEdited(cursor.getInt(3));
                    p.setFavorite(cursor.getInt(4));
                    p.setIsSuggested(cursor.getInt(5));
                    // Besides the joined glass, this reader also keeps the raw GLASS key from
                    // column 6.
                    p.setGlass_id(cursor.getInt(6));
                    p.setGlass(new Glass(cursor.getLong(11), cursor.getString(12)));
                    p.setInformation(cursor.getString(7));
                    p.setInstructions(cursor.getString(8));
                    p.setName(cursor.getString(9));
                    p.setNotes(cursor.getString(10));
                    p.setIngredientsString(cursor.getString(13));
                    p.setServer_id(cursor.getInt(14));
                    lista.add(p);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
            db.close();
        }
        return lista;
    }

    public Recipe getRecipesByServerId(int server_id){
        // The parameter server_id hides the static column-name field of the same name, so the
        // query receives the numeric argument. With no joins, the select list is shorter, which
        // moves server_id to column 11.
        String query = "SELECT distinct R.Z_PK, R.ALCOHOLIC, R.DRINKID, R.EDITED, R.FAVORITE," +
                " R.ISSUGGESTED, R.GLASS, R.INFORMATION, R.INSTRUCTIONS, R.NAME, R.NOTES " +
                ", R.server_id FROM RECIPES AS R where server_id=" + server_id ;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        Recipe p = null;

        try {
            if (cursor.moveToFirst())  {
                p = new Recipe();
                p.setId(cursor.getLong(0));
                p.setAlcoholic(cursor.getInt(1));
                p.setDrinkId(cursor.getInt(2));
                p.setEdited(cursor.getInt(3));
                p.setFavorite(cursor.getInt(4));
                p.setIsSuggested(cursor.getInt(5));
                p.setGlass_id(cursor.getInt(6));
                // No glass row is read, so the glass carries only its key and an empty name; null
                // is returned when no recipe has this server id.
                p.setGlass(new Glass(p.getGlass_id(), ""));
                p.setInformation(cursor.getString(7));
                p.setInstructions(cursor.getString(8));
                p.setName(cursor.getString(9));
                p.setNotes(cursor.getString(10));
                p.setServer_id(cursor.getInt(11));
            }
        }finally {
            cursor.close();
            db.close();
        }
        return p;
    }

    public LinkedList<Recipe> getRecipesWithFilters(LinkedList<Ingredient> filters) {
        LinkedList<Recipe> lista = new LinkedList<>();
        // The WHERE is built from filters.get(0) and, when there are exactly two filters, also
        // filters.get(1), bound as a parameter. Any further filters are not added to the query.
        String query = "SELECT distinct R.Z_PK, R.ALCOHOLIC, R.DRINKID" +
                ", R.EDITED, R.FAVORITE, R.ISSUGGESTED, R.GLASS, R.INFORMATION" +
                ", R.INSTRUCTIONS, R.NAME, R.NOTES , G.Z_PK, G.NAME" +
                ", GROUP_CONCAT(I2.NAME,', ') as ingredients" +
                "  , R.server_id  " +
                "FROM RECIPES AS R\n " +
                "LEFT JOIN GLASSES AS G ON R.GLASS = G.Z_PK  " +
                "LEFT JOIN INGREDIENTS_RECIPES AS IR ON R.Z_PK = IR.RECIPE " +
                "LEFT JOIN INGREDIENTS_RECIPES AS IR2 ON R.Z_PK = IR2.RECIPE " +
                "LEFT JOIN INGREDIENTS AS I ON I.Z_PK= IR.INGREDIENT " +
                "LEFT JOIN INGREDIENTS AS I2 ON I2.Z_PK= IR2.INGREDIENT " +
                " WHERE IR.INGREDIENT = " + filters.get(0).getId();
        String[] args = null;
        // The second filter becomes a subquery bound through ?. args stays null whenever no
        // placeholder is added, which rawQuery accepts.
        if (filters.size() == 2) {
            query += " AND R.Z_PK IN (SELECT RECIPE FROM INGREDIENTS_RECIPES WHERE INGREDIENT = ?)";
            args = new String[] { String.valueOf(filters.get(1).getId()) };
        }
        query += "  group by R.Z_PK ORDER BY R.NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                Recipe p = new Recipe();
                p.setId(cursor.getLong(0));
                p.setAlcoholic(cursor.getInt(1));
                p.setDrinkId(cursor.getInt(2));
                p.setEdited(cursor.getInt(3));
                p.setFavorite(cursor.getInt(4));
                p.setIsSuggested(cursor.getInt(5));
                p.setGlass(new Glass(cursor.getLong(11), cursor.getString(12)));
                p.setInformation(cursor.getString(7));
                p.setInstructions(cursor.getString(8));
                p.setName(cursor.getString(9));
                p.setNotes(cursor.getString(10));
                p.setIngredientsString(cursor.getString(13));
                p.setServer_id(cursor.getInt(14));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Recipe> getRecipesWithStringFilter(String filter) {
        LinkedList<Recipe> lista = new LinkedList<>();
        // Matches on the recipe name or on any ingredient name. The WHERE runs before grouping, so
        // when only an ingredient matches, GROUP_CONCAT lists just the matching names. Searching
        // lime in a recipe of rum, lime and sugar gives an ingredients string of lime alone,
        // whereas a match on the recipe name keeps all of its names.
        String query = "SELECT distinct R.Z_PK, R.ALCOHOLIC, R.DRINKID" +
                ", R.EDITED, R.FAVORITE, R.ISSUGGESTED, R.GLASS, R.INFORMATION" +
                ", R.INSTRUCTIONS, R.NAME, R.NOTES , G.Z_PK, G.NAME" +
                ", GROUP_CONCAT(I.NAME,', ') as ingredients" +
                ", R.server_id  " +
                "FROM RECIPES AS R  " +
                "LEFT JOIN GLASSES AS G ON R.GLASS = G.Z_PK  " +
                "LEFT JOIN INGREDIENTS_RECIPES AS IR ON R.Z_PK = IR.RECIPE " +
                "LEFT JOIN INGREDIENTS AS I ON I.Z_PK=IR.INGREDIENT  " +
                " WHERE I.NAME LIKE ? OR R.NAME LIKE ? " +
                " group by R.drinkid  ORDER BY R.NAME";
        // the search text is bound as an argument so quotes in it can't break the query
        String pattern = "%" + filter + "%";
        // LIKE in SQLite ignores case for ASCII letters, and any % or _ typed into filter acts as
        // a wildcard because it is not escaped.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{pattern, pattern});

        if (cursor.moveToFirst()) {
            do {
                Recipe p = new Recipe();
                p.setId(cursor.getLong(0));
                p.setAlcoholic(cursor.getInt(1));
                p.setDrinkId(cursor.getInt(2));
                p.setEdited(cursor.getInt(3));
                p.setFavorite(cursor.getInt(4));
                p.setIsSuggested(cursor.getInt(5));
                p.setGlass(new Glass(cursor.getLong(11), cursor.getString(12)));
                p.setInformation(cursor.getString(7));
                p.setInstructions(cursor.getString(8));
                p.setName(cursor.getString(9));
                p.setNotes(cursor.getString(10));
                p.setIngredientsString(cursor.getString(13));
                p.setServer_id(cursor.getInt(14));

                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    /**
     * Counts and names the recipe's ingredients that are not garnishes and whose id is absent from
     * OwnedIds, writes both onto the recipe and returns the same object. With ingredients 3, 8 and
     * a garnish, and OwnedIds of "3", the result is 8's name and a count of 1. The recipe's
     * ingredient list must be loaded first.
     */
    public Recipe setMissingIngredients(Recipe r, ArrayList<String> OwnedIds) {
        int missingCount = 0;
        ArrayList<String> missingNames = new ArrayList<>();
        for (Ingredient i : r.getIngredients()) {
            boolean owned = false;
            // Garnish-type ingredients never count as missing; a null type throws here, since
            // equals is called on it.
            if (!i.getType().equals(Ingredient.TYPE_GARNISH)) {
                for (String id : OwnedIds) {
                    // Each owned id is parsed with Long.valueOf, so a non-numeric string throws
                    // NumberFormatException.
                    if (i.getId() == Long.valueOf(id)) {
                        owned = true;
                    }
                }
                if (!owned) {
                    missingCount++;
                    missingNames.add(i.getName());
                }
            }
        }
        // Names are joined with ', ' in the recipe's ingredient order; when nothing is missing,
        // the result is an empty string and 0.
        r.setMissingIngredients(TextUtils.join(", ", missingNames));
        r.setMissingIngredientsCount(missingCount);
        return r;
    }

    public Glass getGlass(int glass_id) {
        String query = " SELECT Z_PK, NAME FROM GLASSES " +
                " WHERE Z_PK=" + glass_id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // Always returns a Glass: when no row has glass_id, the empty one built by the no-argument
        // constructor comes back, never null.
        Glass glass;
        try {
            glass = new Glass();
            if (cursor.moveToFirst()) {
                glass.setId(cursor.getLong(0));
                glass.setName(cursor.getString(1));
                // The asset name is derived from the name: lower-cased with the default locale,
                // spaces dropped, and hyphens turned into underscores, so "Old-Fashioned Glass"
                // becomes "old_fashionedglass". A null name would throw here.
                glass.setAssetName(glass.getName().toLowerCase().replace(" ", "").replace("-","_"));
            }
        }finally {
            cursor.close();

            db.close();
        }
        return glass;
    }

    public LinkedList<Glass> getGlassList() {
        String query = " SELECT Z_PK, NAME " +
                "FROM GLASSES  " +
                "ORDER BY NAME ";
        LinkedList<Glass> lista = new LinkedList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Glass glass = new Glass();
                glass.setId(cursor.getLong(0));
                glass.setName(cursor.getString(1));
                // Uses the same asset-name derivation as getGlass, applied to every glass in name
                // order.
                glass.setAssetName(glass.getName().toLowerCase().replace(" ", "").replace("-","_"));
                lista.add(glass);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getRecipesIngredientList(long recipe_id) {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Ingredients linked to one recipe, sub-ingredient rows included since SECONDARYNAME is
        // not tested. The WHERE on IR.RECIPE makes the LEFT JOIN behave as an inner join, and
        // getFilterRecipes calls this once per recipe.
        String query = "SELECT   distinct I.Z_PK,SCRATCHEDOFFSHOPPINGCART,SHOPPINGCART," +
                "CABINET,NAME,OPTIONALASSETNAME,SECONDARYNAME,TYPE, I.server_id  " +
                " FROM INGREDIENTS AS I " +
                " left join INGREDIENTS_RECIPES AS IR ON I.Z_PK = IR.INGREDIENT " +
                " WHERE IR.RECIPE=" + recipe_id;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    Ingredient p = new Ingredient();
                    p.setId(cursor.getLong(0));
                    p.setScrashedOffShoppingCart(cursor.getInt(1));
                    p.setShoppingCart(cursor.getInt(2));
                    p.setIsInCabinet(cursor.getInt(3));
                    p.setName(cursor.getString(4));
                    p.setOptionalAssetName(cursor.getString(5));
                    p.setSecondaryName(cursor.getString(6));
                    p.setType(cursor.getString(7));
                    p.setSubIngredients(new LinkedList<Ingredient>());
                    p.setServer_id(cursor.getInt(8));
                    lista.add(p);
                } while (cursor.moveToNext());
            }
        }finally {
            cursor.close();
            db.close();
        }
        return lista;
    }

    public Garnish getGarnishesByServerID(int id) {
        // Returns the first garnish with this server id, or null when there is none.
        String query = "SELECT  distinct G.Z_PK, NAME, server_id  FROM GARNISHES AS G " +
                " WHERE G.server_id=" + id ;

        Garnish p = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
                p = new Garnish();
                p.setId(cursor.getLong(0));
                p.setName(cursor.getString(1));
                p.setServer_id(cursor.getInt(2));
        }
        cursor.close();
        db.close();
        return p;
    }

    public LinkedList<Garnish> getRecipesGarnishesList(long recipe_id) {
        LinkedList<Garnish> lista = new LinkedList<>();
        // Garnishes linked to one recipe through garnishes_recipes, read as key, name and server
        // id.
        String query = "SELECT  distinct G.Z_PK, NAME, server_id  FROM GARNISHES AS G " +
                " left join GARNISHES_RECIPES AS GR ON G.Z_PK = GR.GARNISH " +
                " WHERE GR.RECIPE=" + recipe_id;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Garnish p = new Garnish();
                p.setId(cursor.getLong(0));
                p.setName(cursor.getString(1));
                p.setServer_id(cursor.getInt(2));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getRestockIngredientList() {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Every row with SHOPPINGCART = 1. Unlike the other ingredient lists, there is no test on
        // NAME or SECONDARYNAME, so sub-ingredients and unnamed rows appear too.
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                "WHERE SHOPPINGCART=1  ORDER BY NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setSubIngredients(new LinkedList<Ingredient>());
                p.setServer_id(cursor.getInt(8));

                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public LinkedList<Ingredient> getRestockIngredientListByType(String type) {
        LinkedList<Ingredient> lista = new LinkedList<>();
        // Shopping-cart rows of one exact TYPE, again with no test on NAME or SECONDARYNAME.
        String query = "SELECT  distinct Z_PK," +
                "SCRATCHEDOFFSHOPPINGCART," +
                "SHOPPINGCART," +
                "CABINET," +
                "NAME," +
                "OPTIONALASSETNAME," +
                "SECONDARYNAME," +
                "TYPE, server_id  FROM INGREDIENTS " +
                " WHERE TYPE ='"+type+"' AND SHOPPINGCART=1  ORDER BY NAME";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                Ingredient p = new Ingredient();
                p.setId(cursor.getLong(0));
                p.setScrashedOffShoppingCart(cursor.getInt(1));
                p.setShoppingCart(cursor.getInt(2));
                p.setIsInCabinet(cursor.getInt(3));
                p.setName(cursor.getString(4));
                p.setOptionalAssetName(cursor.getString(5));
                p.setSecondaryName(cursor.getString(6));
                p.setType(cursor.getString(7));
                p.setSubIngredients(new LinkedList<Ingredient>());
                p.setServer_id(cursor.getInt(8));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public void removeFromShoppingCart(int putInCabinet) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Only rows that are both in the cart and scratched off are touched: both flags go to
            // 0, and CABINET takes putInCabinet, spliced in as a number. So 1 moves those items
            // into the cabinet and 0 marks them as not in it, while cart rows not scratched off
            // keep their flags.
            String updateQuery = "UPDATE INGREDIENTS SET " +
                    " SCRATCHEDOFFSHOPPINGCART = 0, " +
                    " SHOPPINGCART = 0, " +
                    " CABINET = "+putInCabinet+
                    " WHERE SCRATCHEDOFFSHOPPINGCART = 1 " +
                    " AND SHOPPINGCART = 1 ";
            db.execSQL(updateQuery);
            db.close();
        } catch (Exception ioe) {
            // Failures are rethrown as an unchecked Error carrying only the message, as in
            // deleteRecipeCategories.
            throw new Error("Error: " + ioe.getMessage());
        }
    }

    public LinkedList<RecipeStep> getRecipeSteps(long recipe_id) {
        LinkedList<RecipeStep> lista = new LinkedList<>();
        // Returns the steps of one recipe in STEPINDEX order, whatever their insertion order; the
        // key is matched against the RECIPE value written by save(RecipeStep).
        String query = " SELECT Z_PK, STEPINDEX, RECIPE, STEPAMOUNT, STEPTITLE, SERVER_ID " +
                            "FROM RECIPES_STEPS " +
                            "WHERE RECIPE = "+ recipe_id + " ORDER BY STEPINDEX ";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                RecipeStep p = new RecipeStep();
                p.setId(cursor.getLong(0));
                p.setStepIndex(cursor.getInt(1));
                p.setRecipeId(cursor.getInt(2));
                p.setAmount(cursor.getString(3));
                p.setTitle(cursor.getString(4));
                p.setServer_id(cursor.getInt(5));
                lista.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return lista;
    }

    public RecipeStep getRecipeStepByServerId(int id) {
        // Returns the first step with this server id, or null; only one row is read.
        String query = " SELECT Z_PK, STEPINDEX, RECIPE, STEPAMOUNT, STEPTITLE, SERVER_ID " +
                "FROM RECIPES_STEPS " +
                " WHERE server_id = "+ id;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        RecipeStep p = null;
        if (cursor.moveToFirst()) {
            p = new RecipeStep();
            p.setId(cursor.getLong(0));
            p.setStepIndex(cursor.getInt(1));
            p.setRecipeId(cursor.getInt(2));
            p.setAmount(cursor.getString(3));
            p.setTitle(cursor.getString(4));
            p.setServer_id(cursor.getInt(5));
        }
        cursor.close();
        db.close();
        return p;
    }
    /*
    * **************************************************************************************************
    *       FINAL      -      SPECIFIC APP
    * **************************************************************************************************
    * */

}
