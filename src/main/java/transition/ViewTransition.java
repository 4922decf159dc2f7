/*
 * Applies an Effect to one view, built through Builder. The constructor is package-private, so
 * code outside this package must go through Builder.
 */
package transition;

import android.view.View;

/**
 * Fades a view in or out with an {@link Effect}.
 */
public class ViewTransition {
    private final View view;
    private final Effect effect;

    ViewTransition(View view, Effect effect) {
        this.view = view;
        this.effect = effect;
    }

    public void start() {
        boolean in = effect.direction == Direction.IN;
        // Setting the start alpha first makes each fade run from fully hidden or fully shown,
        // whatever the view's alpha was.
        view.setAlpha(in ? 0f : 1f);
        // Made visible even for OUT so the fade can be seen. After an OUT fade the view stays
        // VISIBLE with alpha 0.
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(in ? 1f : 0f).setDuration(effect.duration).start();
    }

    public static class Builder {
        private final View view;
        private Effect effect = new Effect();

        public Builder(View view) {
            this.view = view;
        }

        public Builder setEffect(Effect effect) {
            this.effect = effect;
            return this;
        }

        public ViewTransition build() {
            return new ViewTransition(view, effect);
        }
    }
}
