/*
 * Callback that receives a Value through its single accept method.
 */
package app.ui;

public interface ValueListener
{
	public void accept(Value value);
}
