/*
 * A checked exception that carries only a message describing a drawing failure.
 */
package zrw.cleandrawing.app.core.exceptions;

public class DrawingException extends Exception {
	public DrawingException(String message) {
		super(message);
	}	
}
