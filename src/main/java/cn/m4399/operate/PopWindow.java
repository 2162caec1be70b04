package cn.m4399.operate;

import android.app.Activity;

/**
 * The float ball's parts: its listener, its builder and the prompts it shows beside it.
 */
class PopWindow {
    interface Listener {
        /**
         * Called for a tap only; a drag never calls it.
         */
        void onFabClicked();
    }

    interface PromptCallback {
        /**
         * Called on a click of the prompt's action only, not on its close button.
         */
        void onClick();
    }

    static Builder builder(Activity activity) {
        return new Builder(activity);
    }

    static class Builder {
        final Activity activity;
        /** The edge it starts at: 0 left, 1 bottom, 2 right, 3 top (OperateConfig.PopWinPosition). */
        int position;
        /**
         * Stored for the ball's look; the builder does not check its range.
         */
        int logoStyle;

        Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Any value other than 1 to 3 starts the ball on the left.
         */
        Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        Builder setLogoStyle(int logoStyle) {
            this.logoStyle = logoStyle;
            return this;
        }
    }

    /**
     * A card beside the ball: a title, a text, an action (a click on the card) and a close button.
     */
    static class Prompt {
        String title;
        String content;
        boolean actionVisible;
        boolean closeable;

        Prompt setTitle(String title) {
            this.title = title;
            return this;
        }

        Prompt setContent(String content) {
            this.content = content;
            return this;
        }

        Prompt setActionVisible(boolean actionVisible) {
            this.actionVisible = actionVisible;
            return this;
        }

        Prompt setCloseable(boolean closeable) {
            this.closeable = closeable;
            return this;
        }

        /**
         * Returns the same object, so setters called afterwards still change this prompt.
         */
        Prompt build() {
            return this;
        }
    }
}
