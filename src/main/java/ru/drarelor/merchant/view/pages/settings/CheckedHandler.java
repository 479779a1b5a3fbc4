package ru.drarelor.merchant.view.pages.settings;

import ru.drarelor.merchant.business.domain.settings.Setting;

public abstract class CheckedHandler {
    public abstract void Check(Setting setting);
}
