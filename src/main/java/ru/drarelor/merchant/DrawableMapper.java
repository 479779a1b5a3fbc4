/*
 * Returns 0 for all three tab selector drawables.
 */
package ru.drarelor.merchant;

public class DrawableMapper implements IDrawableMapper {

	@Override
	public int getTabApproveSelector() {
		return 0;
	}

	@Override
	public int getTabDeclinedSelector() {
		return 0;
	}

	@Override
	public int getTabVoidedSelector() {
		return 0;
	}
}
