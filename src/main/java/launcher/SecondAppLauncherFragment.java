package launcher;

/**
 * First-launch screen of app 2; works as app 1's.
 */
public class SecondAppLauncherFragment extends FirstAppLauncherFragment {
}
