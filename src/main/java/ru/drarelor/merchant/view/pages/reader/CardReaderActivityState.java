/*
 * Screen states that the card reader activity switches between through changeCurrentState.
 */
package ru.drarelor.merchant.view.pages.reader;

public enum CardReaderActivityState {
	readerNotFound,
	connectingToReader,
	readCard,
	inProcess,
	confirm,
	auth,
	errorRead,
	aborted,
	errorConnected,
	plugCard
}
