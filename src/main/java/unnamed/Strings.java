package unnamed;

/**
 * Holds every on-screen text as a public static StringBuffer. The initial values are the English
 * texts, matching language == 1. Texts with "\n" span several lines.
 */
public final class Strings {

	// 1 - english, 2 - polish
	public static int language = 1;

	static {
		new StringBuffer("reklama");
	}

	/**
	 * The buffers are shared and mutable, so an append by any caller shows everywhere. It lasts
	 * until toggleLanguage replaces the field with a fresh buffer.
	 */
	public static StringBuffer emptyText = new StringBuffer("");
	public static StringBuffer goalText = new StringBuffer("gooooal!");

	static {
		new StringBuffer("invaders");
		new StringBuffer("mushrooms");
	}

	public static StringBuffer matchOverText = new StringBuffer("match over!");
	public static StringBuffer loadingText = new StringBuffer("loading...");

	static {
		new StringBuffer("more games");
		new StringBuffer("cena");
	}

	public static StringBuffer continueText = new StringBuffer("continue");
	public static StringBuffer nextText = new StringBuffer("next");
	public static StringBuffer gameText = new StringBuffer("game");

	static {
		new StringBuffer("multi player");
	}

	public static StringBuffer optionsText = new StringBuffer("options");
	public static StringBuffer highScoresText = new StringBuffer("high scores");
	public static StringBuffer helpText = new StringBuffer("help");
	public static StringBuffer aboutText = new StringBuffer("about");
	public static StringBuffer selectText = new StringBuffer("select");
	public static StringBuffer exitText = new StringBuffer("exit");
	public static StringBuffer backText = new StringBuffer("back");
	public static StringBuffer copyrightText = new StringBuffer("goal 2009\ncopyright 2009 examplesoft\nexamplesoft.example");

	static {
		new StringBuffer("");
	}

	public static StringBuffer instructionsText = new StringBuffer("MOVE YOUR FOOTBALLERS\n(JOY OR 2,4,6,8)\nAND KICK THE BALL INTO OPPONENT^S GOAL.\nGET AS MANY POINTS AS YOU CAN IN THE TOURNAMENT AND SAVE THEM ON THE HIGH-SCORE BOARD.\nIF YOU HOLD ON TO THE BALL TOO LONG YOU'LL GET A RED CARD.");

	static {
		new StringBuffer("");
		new StringBuffer("volume");
	}

	public static StringBuffer musicText = new StringBuffer("music");
	public static StringBuffer resetScoresText = new StringBuffer("reset high scores");
	public static StringBuffer gameSpeedText = new StringBuffer("game speed");
	public static StringBuffer matchTimeText = new StringBuffer("match time");
	public static StringBuffer onText = new StringBuffer("on");
	public static StringBuffer offText = new StringBuffer("off");
	public static StringBuffer minText = new StringBuffer(" min");
	public static StringBuffer languageText = new StringBuffer("language english");
	public static StringBuffer selectTeamText = new StringBuffer("select your team");
	public static StringBuffer selectOpponentText = new StringBuffer("select  opponent");
	public static StringBuffer selectLanguageText = new StringBuffer("SELECT LANGUAGE");
	public static StringBuffer englishText = new StringBuffer("ENGLISH");
	public static StringBuffer polskiText = new StringBuffer("POLSKI");
	public static StringBuffer enableSoundText = new StringBuffer("ENABLE SOUND?");
	public static StringBuffer yesText = new StringBuffer("YES");
	public static StringBuffer noText = new StringBuffer("NO");

	public static StringBuffer singleMatchText = new StringBuffer("single match");
	public static StringBuffer tournamentText = new StringBuffer("the tournament");
	public static StringBuffer tournamentTitleText = new StringBuffer("the tournament");
	public static StringBuffer playText = new StringBuffer("play");
	public static StringBuffer pressFireText = new StringBuffer("press fire");
	public static StringBuffer toContinueText = new StringBuffer("to continue");
	public static StringBuffer overtimeText = new StringBuffer("overtime");
	public static StringBuffer menuText = new StringBuffer("menu");
	public static StringBuffer wonText = new StringBuffer("you have won");
	public static StringBuffer wonTournamentText = new StringBuffer("you have won\nthe tournament");
	public static StringBuffer lostText = new StringBuffer("you have lost");
	public static StringBuffer wonMatchText = new StringBuffer("you have won!");
	public static StringBuffer lostMatchText = new StringBuffer("you have lost!");
	public static StringBuffer matchesWonText = new StringBuffer("matches won");
	public static StringBuffer goalAdvantageText = new StringBuffer("goal advantage");
	public static StringBuffer pointsText = new StringBuffer("points");
	public static StringBuffer resetConfirmText = new StringBuffer("ARE YOU SURE\n RESET HIGH SCORES?");

	public static StringBuffer highscoreText = new StringBuffer("congratulations! you have got highscore");
	public static StringBuffer enterNickText = new StringBuffer("enter your nick");
	public static StringBuffer changeLetterText = new StringBuffer("press up or down\nto change letter");
	public static StringBuffer okText = new StringBuffer("ok");
	public static StringBuffer clearText = new StringBuffer("clear");
	public static StringBuffer scoreText = new StringBuffer("score ");
	/**
	 * The column spacing differs between languages ("no  nick    score" against "lp.  nick
	 * wynik"), so alignment of rows under it differs too.
	 */
	public static StringBuffer scoreHeaderText = new StringBuffer("no  nick    score");

	static {
		new StringBuffer("high scores");
	}

	/**
	 * Twenty entries, indexes 0 to 19. toggleLanguage writes each index by number in both
	 * branches. If the array length changes, both branches must change with it, or stale entries
	 * remain or ArrayIndexOutOfBoundsException is thrown.
	 */
	public static StringBuffer opponentNames[] = {
			new StringBuffer("lemur"),
			new StringBuffer("mouse"),
			new StringBuffer("gopher"),
			new StringBuffer("fox"),
			new StringBuffer("moose"),
			new StringBuffer("walrus"),
			new StringBuffer("monkey"),
			new StringBuffer("eagle"),
			new StringBuffer("bear"),
			new StringBuffer("shark"),
			new StringBuffer("tiger"),
			new StringBuffer("hyena"),
			new StringBuffer("whale"),
			new StringBuffer("goose"),
			new StringBuffer("lion"),
			new StringBuffer("mole"),
			new StringBuffer("donkey"),
			new StringBuffer("fly"),
			new StringBuffer("boar"),
			new StringBuffer("puma")
		};

	static {
		new StringBuffer("back");
	}

	/**
	 * Five entries. toggleLanguage overwrites the elements in place, so anyone holding this array
	 * sees the new texts without re-reading the field.
	 */
	public static StringBuffer menuItems[] =
		{
			new StringBuffer("continue"),
			new StringBuffer("adventure mode"),
			new StringBuffer("arcade mode"),
			new StringBuffer("credits"),
			new StringBuffer("exit")
		};

	/**
	 * Switches the texts between English (1) and Polish (2) and flips language to match; two calls
	 * restore the starting set. Each text field gets a new StringBuffer. A reference to the old
	 * buffer kept elsewhere still shows the old language, so read the static field again after
	 * toggling.
	 */
	public static void toggleLanguage()
	{
		 // The else-if is required: this branch sets language to 1, and a separate if would then
		 // run the Polish branch at once and switch straight back.
		 if (Strings.language == 2) {
				Strings.emptyText = (new StringBuffer(""));
				Strings.goalText = (new StringBuffer("gooooal!"));
				new StringBuffer("invaders");
				new StringBuffer("mushrooms");
				Strings.matchOverText = (new StringBuffer("match over!"));
				Strings.loadingText = (new StringBuffer("loading..."));
				Strings.continueText = (new StringBuffer("continue"));
				Strings.nextText = (new StringBuffer("next"));
				Strings.gameText = (new StringBuffer("game"));
				new StringBuffer("multi player");
				Strings.optionsText = (new StringBuffer("options"));
				Strings.highScoresText = (new StringBuffer("high scores"));
				Strings.helpText = (new StringBuffer("help"));
				Strings.aboutText = (new StringBuffer("about"));
				Strings.selectText = (new StringBuffer("select"));
				Strings.exitText = (new StringBuffer("exit"));
				Strings.backText = (new StringBuffer("back"));
				new StringBuffer("more games");
				new StringBuffer("cena");
				Strings.copyrightText = (new StringBuffer("goal 2009\ncopyright 2009 examplesoft\nexamplesoft.example"));
				new StringBuffer("");
				Strings.instructionsText = (new StringBuffer("MOVE YOUR FOOTBALLERS\n(JOY OR 2,4,6,8)\nAND KICK THE BALL INTO OPPONENT^S GOAL.\nGET AS MANY POINTS AS YOU CAN IN THE TOURNAMENT AND SAVE THEM ON THE HIGH-SCORE BOARD.\nIF YOU HOLD ON TO THE BALL TOO LONG YOU'LL GET A RED CARD."));
				new StringBuffer("");
				new StringBuffer("volume");
				Strings.musicText = (new StringBuffer("music"));
				Strings.resetScoresText = (new StringBuffer("reset high scores"));
				Strings.gameSpeedText = (new StringBuffer("game speed"));
				Strings.matchTimeText = (new StringBuffer("match time"));
				Strings.onText = (new StringBuffer("on"));
				Strings.offText = (new StringBuffer("off"));
				Strings.minText = (new StringBuffer(" min"));
				// languageText names the language that is active after this branch, so it changes
				// together with the rest.
				Strings.languageText = (new StringBuffer("language english"));
				Strings.selectTeamText = (new StringBuffer("select your team"));
				Strings.selectOpponentText = (new StringBuffer("select  opponent"));
				Strings.selectLanguageText = (new StringBuffer("SELECT LANGUAGE"));
				Strings.enableSoundText = (new StringBuffer("ENABLE SOUND?"));
				Strings.yesText = (new StringBuffer("YES"));
				Strings.noText = (new StringBuffer("NO"));

				Strings.singleMatchText = (new StringBuffer("single match"));
				Strings.tournamentText = (new StringBuffer("the tournament"));
				Strings.tournamentTitleText = (new StringBuffer("the tournament"));
				Strings.playText = (new StringBuffer("play"));
				Strings.pressFireText = (new StringBuffer("press fire"));
				Strings.toContinueText = (new StringBuffer("to continue"));
				Strings.overtimeText = (new StringBuffer("overtime"));
				Strings.menuText = (new StringBuffer("menu"));
				Strings.wonText = (new StringBuffer("you have won"));
				Strings.wonTournamentText = (new StringBuffer("you have won\nthe tournament"));
				Strings.lostText = (new StringBuffer("you have lost"));
				Strings.wonMatchText = (new StringBuffer("you have won!"));
				Strings.lostMatchText = (new StringBuffer("you have lost!"));
				Strings.matchesWonText = (new StringBuffer("matches won"));
				Strings.goalAdvantageText = (new StringBuffer("goal advantage"));
				Strings.pointsText = (new StringBuffer("points"));

				Strings.highscoreText = (new StringBuffer("congratulations! you have got highscore"));
				Strings.enterNickText = (new StringBuffer("enter your nick"));
				Strings.changeLetterText = (new StringBuffer("press up or down\nto change letter"));
				Strings.okText = (new StringBuffer("ok"));
				Strings.clearText = (new StringBuffer("clear"));
				Strings.scoreText = (new StringBuffer("score "));
				Strings.scoreHeaderText = (new StringBuffer("no  nick    score"));
				new StringBuffer("high scores");

				// The opponent names are identical in both branches; only the buffer objects are
				// renewed.
				Strings.opponentNames[0] = (new StringBuffer("lemur"));
				Strings.opponentNames[1] = (new StringBuffer("mouse"));
				Strings.opponentNames[2] = (new StringBuffer("gopher"));
				Strings.opponentNames[3] = (new StringBuffer("fox"));
				Strings.opponentNames[4] = (new StringBuffer("moose"));
				Strings.opponentNames[5] = (new StringBuffer("walrus"));
				Strings.opponentNames[6] = (new StringBuffer("monkey"));
				Strings.opponentNames[7] = (new StringBuffer("eagle"));
				Strings.opponentNames[8] = (new StringBuffer("bear"));
				Strings.opponentNames[9] = (new StringBuffer("shark"));
				Strings.opponentNames[10] = (new StringBuffer("tiger"));
				Strings.opponentNames[11] = (new StringBuffer("hyena"));
				Strings.opponentNames[12] = (new StringBuffer("whale"));
				Strings.opponentNames[13] = (new StringBuffer("goose"));
				Strings.opponentNames[14] = (new StringBuffer("lion"));
				Strings.opponentNames[15] = (new StringBuffer("mole"));
				Strings.opponentNames[16] = (new StringBuffer("donkey"));
				Strings.opponentNames[17] = (new StringBuffer("fly"));
				Strings.opponentNames[18] = (new StringBuffer("boar"));
				Strings.opponentNames[19] = (new StringBuffer("puma"));

				Strings.resetConfirmText = (new StringBuffer("ARE YOU SURE\n RESET HIGH SCORES?"));
				new StringBuffer("back");

				// Array elements are replaced in place, unlike the fields above, which get new
				// buffers.
				Strings.menuItems[0] = (new StringBuffer("continue"));
				Strings.menuItems[1] = (new StringBuffer("adventure mode"));
				Strings.menuItems[2] = (new StringBuffer("arcade mode"));
				Strings.menuItems[3] = (new StringBuffer("credits"));
				Strings.menuItems[4] = (new StringBuffer("exit"));
				// Set last, so language always names the set of texts now in place.
				Strings.language = 1;
		 }
			else if (Strings.language == 1)
			{
				Strings.emptyText = (new StringBuffer(""));
				Strings.goalText = (new StringBuffer("gooooal!"));
				new StringBuffer("invaders");
				new StringBuffer("mushrooms");
				// The Polish literals contain non-ASCII letters. The source must be compiled with
				// the encoding it is saved in, or these texts come out garbled.
				Strings.matchOverText = (new StringBuffer("koniec meczu"));
				Strings.loadingText = (new StringBuffer("ładowanie..."));
				Strings.continueText = (new StringBuffer("kontynuacja"));
				Strings.nextText = (new StringBuffer("dalej"));
				Strings.gameText = (new StringBuffer("gra"));
				new StringBuffer("multi player");
				Strings.optionsText = (new StringBuffer("opcje"));
				Strings.highScoresText = (new StringBuffer("tabela wyników"));
				Strings.helpText = (new StringBuffer("pomoc"));
				Strings.aboutText = (new StringBuffer("o grze"));
				Strings.selectText = (new StringBuffer("wybór"));
				Strings.exitText = (new StringBuffer("wyjście"));
				Strings.backText = (new StringBuffer("powrót"));
				new StringBuffer("więcej gier");
				new StringBuffer("cena");
				Strings.copyrightText = (new StringBuffer("goal 2009\nWSZYSTKIE PRAWA ZASTRZEżONE\n2009 EXAMPLESOFT\nexamplesoft.example"));
				new StringBuffer("");
				Strings.instructionsText = (new StringBuffer("RUSZAJ SWOIMI PIłKARZYKAMI\n(JOY ALBO 2,4,6,8)\nI UDERZAJ W PIłKę TAK, ABY WPADłA DO BRAMKI PRZECIWNIKA.\nZBIERZ JAK NAJWIęCEJ PUNKTóW NA TURNIEJU I ZAPISZ WYNIK DO TABELI WYNIKóW.\nUWAżAJ, żEBY NIE PRZETRZYMAć ZA DłUGO PIłKI, BO DOSTANIESZ CZERWONą KARTKę."));
				new StringBuffer("");
				new StringBuffer("volume");
				Strings.musicText = (new StringBuffer("muzyka"));
				Strings.resetScoresText = (new StringBuffer("resetuj tabelę"));
				Strings.gameSpeedText = (new StringBuffer("szybkość gry"));
				Strings.matchTimeText = (new StringBuffer("czas meczu"));
				Strings.onText = (new StringBuffer("wł"));
				Strings.offText = (new StringBuffer("wył"));
				Strings.minText = (new StringBuffer(" min"));
				Strings.languageText = (new StringBuffer("język polski"));
				Strings.selectTeamText = (new StringBuffer("wybierz drużynę"));
				Strings.selectOpponentText = (new StringBuffer("wybierz przeciwnika"));
				Strings.selectLanguageText = (new StringBuffer("WYBIERZ JęZYK"));
				Strings.enableSoundText = (new StringBuffer("WłąCZYć DźWIęK"));
				Strings.yesText = (new StringBuffer("TAK"));
				Strings.noText = (new StringBuffer("NIE"));

				Strings.singleMatchText = (new StringBuffer("pojedyńczy mecz"));
				Strings.tournamentText = (new StringBuffer("turniej"));
				Strings.tournamentTitleText = (new StringBuffer("turniej"));
				Strings.playText = (new StringBuffer("gra"));
				Strings.pressFireText = (new StringBuffer("wciśnij fire"));
				Strings.toContinueText = (new StringBuffer("aby zacząć"));
				Strings.overtimeText = (new StringBuffer("dogrywka"));
				Strings.menuText = (new StringBuffer("menu"));
				Strings.wonText = (new StringBuffer("wygrałeś"));
				Strings.wonTournamentText = (new StringBuffer("wygrałeś\nturniej"));
				Strings.lostText = (new StringBuffer("przegrałeś"));
				Strings.wonMatchText = (new StringBuffer("mecz wygrany!"));
				Strings.lostMatchText = (new StringBuffer("mecz przegrany!"));
				Strings.matchesWonText = (new StringBuffer("wygrane mecze"));
				Strings.goalAdvantageText = (new StringBuffer("przewaga bramek"));
				Strings.pointsText = (new StringBuffer("punkty"));

				Strings.highscoreText = (new StringBuffer("gratulacje! zakwalifikowałeś sie do tabeli wyników"));
				Strings.enterNickText = (new StringBuffer("podaj swojego nicka"));
				Strings.changeLetterText = (new StringBuffer("w górę lub w dół\nby zmienić literę"));
				Strings.okText = (new StringBuffer("ok"));
				Strings.clearText = (new StringBuffer("wyczyść"));
				Strings.scoreText = (new StringBuffer("wynik "));
				Strings.scoreHeaderText = (new StringBuffer("lp.  nick   wynik"));
				new StringBuffer("tabela wyników");

				Strings.opponentNames[0] = (new StringBuffer("lemur"));
				Strings.opponentNames[1] = (new StringBuffer("mouse"));
				Strings.opponentNames[2] = (new StringBuffer("gopher"));
				Strings.opponentNames[3] = (new StringBuffer("fox"));
				Strings.opponentNames[4] = (new StringBuffer("moose"));
				Strings.opponentNames[5] = (new StringBuffer("walrus"));
				Strings.opponentNames[6] = (new StringBuffer("monkey"));
				Strings.opponentNames[7] = (new StringBuffer("eagle"));
				Strings.opponentNames[8] = (new StringBuffer("bear"));
				Strings.opponentNames[9] = (new StringBuffer("shark"));
				Strings.opponentNames[10] = (new StringBuffer("tiger"));
				Strings.opponentNames[11] = (new StringBuffer("hyena"));
				Strings.opponentNames[12] = (new StringBuffer("whale"));
				Strings.opponentNames[13] = (new StringBuffer("goose"));
				Strings.opponentNames[14] = (new StringBuffer("lion"));
				Strings.opponentNames[15] = (new StringBuffer("mole"));
				Strings.opponentNames[16] = (new StringBuffer("donkey"));
				Strings.opponentNames[17] = (new StringBuffer("fly"));
				Strings.opponentNames[18] = (new StringBuffer("boar"));
				Strings.opponentNames[19] = (new StringBuffer("puma"));

				Strings.resetConfirmText = (new StringBuffer("CZY NA PEWNO CHCESZ\n RESETOWAć TABELę?"));
				new StringBuffer("powrót");

				// Only index 0 is translated; indexes 1 to 4 keep the same English texts in both
				// languages.
				Strings.menuItems[0] = (new StringBuffer("kontynuacja"));
				Strings.menuItems[1] = (new StringBuffer("adventure mode"));
				Strings.menuItems[2] = (new StringBuffer("arcade mode"));
				Strings.menuItems[3] = (new StringBuffer("credits"));
				Strings.menuItems[4] = (new StringBuffer("exit"));
				// After this, the next call takes the English branch.
				Strings.language = 2;
			}
	}
}
