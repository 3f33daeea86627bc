package root;

/**
 * Billing stand-in for the premium-SMS purchase that MoreGames starts. MoreGames fills in the
 * request fields; this stand-in sends nothing, so no purchase is ever made and the games stay
 * unpaid.
 */
public class SmsSender {

	/** Set by MoreGames when the player asks to buy; nothing acts on it. */
	public boolean send;

	/** Message text of the request. */
	public String text;

	/** Number the request would go to. */
	public String adress;
}
