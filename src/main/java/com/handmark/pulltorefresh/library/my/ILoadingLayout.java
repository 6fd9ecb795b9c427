package com.handmark.pulltorefresh.library.my;

public interface ILoadingLayout {
    
    int getContentSize();

    public static enum State {
        /**
         * Initial state
         */
        NONE,

        /**
         * When the UI is in a state which means that user is not interacting
         * with the Pull-to-Refresh function.
         */
        RESET,

        /**
         * When the UI is in a state which means that the user has pulled enough
         * amount to refresh
         */
        PULL_TO_REFRESH,

        /**
         * When the UI is in a state which means that the user has pulled enough
         * amount to refresh and let go now
         */
        RELEASE_TO_REFRESH,

        /**
         * When the UI is currently refreshing, caused by a pull gesture
         */
        REFRESHING,

        /**
         * When the UI is currently loading.
         */
        @Deprecated
        LOADING,

        /**
         * When the UI is currently no more data.
         */
        NO_MORE_DATA,
    }

    void onPull(float scaleOfLayout);

    State getState();

    void setState(State state);
}
