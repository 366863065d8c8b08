/*
 * Static helpers over ingredient lists: checks for any ingredient flagged as in the cabinet or in
 * the shopping cart, a numeric test that UIUtils uses to map digit initials to "#", and an
 * in-place sort by name that ignores case.
 */
package cr.liquorcabinet.utils;

import cr.liquorcabinet.Models.Ingredient;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class Utils {

	public static final String ASSETS_PATH = "/data/data/cr.liquorcabinet/images";
	
	/**
	 * Returns true at the first ingredient whose flag equals 1; a null or empty list gives false.
	 */
	public static boolean checkActiveIngredient(LinkedList<Ingredient> list){
		if(list!= null){
			for(Ingredient i: list){
				if(i.getIsInCabinet() == 1){
					return true;
				}
			}	
		}
		return false;
	}
	
	public static boolean checkRestockIngredient(LinkedList<Ingredient> list){
		if(list!= null){
			for(Ingredient i: list){
				if(i.getShoppingCart() == 1){
					return true;
				}
			}	
		}
		return false;
	}

	public static boolean isNumeric(String str){
		boolean result;
		try {
			Double.parseDouble(str);
			result = true;
		} catch (NumberFormatException e) {
			result = false;
		}

		return result;
	}

	public static void sortIngredientList(LinkedList<Ingredient> list){

		Collections.sort(list, new Comparator<Ingredient>() {
			@Override
			public int compare(Ingredient lhs, Ingredient rhs) {
				return (lhs.getName().toUpperCase()).compareTo(rhs.getName().toUpperCase());
			}
		});

	}

}
