/*
 * Provides default target classes: a fixed PIN screen, and a card reader service chosen from the
 * reader type stored in settings.
 */
package ru.drarelor.merchant;

import android.content.Context;

import ru.tormevik.lib.CardReaderService;
import ru.drarelor.merchant.business.domain.reader.ReaderType;
import ru.drarelor.merchant.common.logger.Logger;
import ru.drarelor.merchant.utils.Settings;
import ru.drarelor.merchant.view.pages.secure.PinActivity;

public class IntentCreatorBase {

	public Class getPinActivity(Context ctx) {

		return PinActivity.class;
	}
	public Class getCardReaderService(Context ctx) {
		ReaderType readerType = ReaderType.valueOf(new Settings(ctx).getReaderType());

		Logger.log("getCardReaderService " + readerType);
		// Maps the three supported reader types to their service classes; any other or unknown
		// stored type returns null.
		return ReaderType.Datex_drd50.equals(readerType) ? CardReaderService.class : ReaderType.BBpos_EmvSwipe.equals(readerType) ? ru.allelix.emvswipe.CardReaderService.class : ReaderType.BBpos_WisePad.equals(readerType) ? ru.allelix.wisepad.CardReaderService.class : null;
	}

}
