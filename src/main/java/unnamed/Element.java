package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base class for elements of screen.
 * Element is drawn on screen and can handle events.
 */
public abstract class Element {
    /** Name of element */ public String name;
    /** Host for element */ public Activatable host;

    /**
     * Please use other constructor
     * @param name name of the element
     * @param host host of the element
     * @param group currently unused
     * @param order currently unused
     */
    public Element(String name, Activatable host, byte group, int order) {
        this.name = name;
        this.host = host;
    }

    /**
     * Creates an element.
     * @param name name of the element
     * @param host host of the element
     */
    public Element(String name, Activatable host) {
        this(name, host, (byte) 0, 0);
    }

    /**
     * Whether the element can handle the received event or not.
     */
    public boolean canHandle(Object event) { return true; }
    /**
    * Invoked when element is shown.
    */
    public void onShow() {}
    /**
    * Invoked when element is hidden.
    */
    public void onHide() {}
    /**
     * Called every update tick.
     *
     * @param deltaTime time passed since the last call
     */
    public void onTick(int deltaTime) {}
    /**
     * Paint this element.
     *
     * @param g Graphics to paint with.
     */
    public void paint(Graphics g) {}
    /**
     * Invoked when user presses a key.
     *
     * @param keyCode code of key user has pressed
     */
    public void onKeyPressed(int keyCode) {}
    /**
     * Invoked when user releases a key.
     *
     * @param keyCode code of key user has released
     */
    public void onKeyReleased(int keyCode) {}

    /**
     * Activation is delegated to the host, so it acts on the host rather than on this element.
     */
    public void setActive(boolean active) { host.setActive(active); }
}
