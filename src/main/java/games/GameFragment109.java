package games;

public class GameFragment109 extends GameScreenFragment {
}
