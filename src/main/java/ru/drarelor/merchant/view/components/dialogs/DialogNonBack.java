/*
 * A dialog whose back-key handling is empty, so the back key neither cancels nor dismisses it.
 */
package ru.drarelor.merchant.view.components.dialogs;

import android.app.Dialog;
import android.content.Context;

public class DialogNonBack extends Dialog
{
   public DialogNonBack(Context context, int theme)
   {
      super(context, theme);
   }
   
   // кнопка "назад" игнорируется
   public void onBackPressed()
   {
   }
}
