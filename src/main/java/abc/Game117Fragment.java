package abc;

import games.GameScreenFragment;

public class Game117Fragment extends GameScreenFragment {
}
