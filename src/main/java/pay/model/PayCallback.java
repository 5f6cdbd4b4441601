/*
 * Result hook whose onResult ignores the text; subclasses override it to react.
 */
package pay.model;

public class PayCallback { 
	
	public void onResult(String text){
	}

}
