package vocabulary;

import listening.ListeningFragment;

/**
 * Vocabulary player screen: like the listening screen, the words-and-phrases title and the stored
 * playback speed.
 */
public class VocabularFragment extends ListeningFragment {
}
