package ru.drarelor.merchant.business.domain;

/** Откуда запущен сценарий: само приложение или внешнее API */
public enum EntryPoint {
    /**
     * API2 and API3 are two different external API entry points.
     */
    App, API2, API3
}
