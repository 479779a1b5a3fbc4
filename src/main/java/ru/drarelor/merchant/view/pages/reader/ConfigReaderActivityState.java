/*
 * Lists the steps of the reader setup screen; fromString maps a saved name back to a state
 * case-insensitively and falls back to readerNotFound for null or unknown names.
 */
package ru.drarelor.merchant.view.pages.reader;

enum ConfigReaderActivityState {
    readerNotFound,
    connectingToReader,
    registering,
    registered,
    keysLoading,
    keysLoaded,
    configLoading,
    configLoaded,
    errorRead;

    public static ConfigReaderActivityState fromString(String type) {
        if (type != null) {
            for (ConfigReaderActivityState state : values()) {
                if (state.name().equalsIgnoreCase(type)) {
                    return state;
                }
            }
        }
        return ConfigReaderActivityState.readerNotFound;
    }
}
