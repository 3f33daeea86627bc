package framework.menu;

/**
 * Receives the pushed control of a MenuForm: the form's ID and the focused control's ID.
 */
public interface IMenuFormListener {

	public void notifyKeypressed(int formID, int controlID);
}
