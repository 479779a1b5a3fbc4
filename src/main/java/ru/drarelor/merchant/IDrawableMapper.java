/*
 * Supplies drawable selector resource ids for the three result tabs.
 */
package ru.drarelor.merchant;

public interface IDrawableMapper {
	int getTabApproveSelector();
	int getTabDeclinedSelector();
	int getTabVoidedSelector();
}
