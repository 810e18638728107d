/*
 * Shows one non-cancelable Android alert dialog for a GameActivity and later hides it, with both
 * steps handed to Application.runInUiThread. The dialog is kept in m_alertDialog, which both
 * methods share, so each new show replaces the one before it.
 */
package com.lorbeza;

import android.app.AlertDialog;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;

public class AlertDialogOS
{
    private final GameActivity m_activity;

    private AlertDialog m_alertDialog;

    public AlertDialogOS(final GameActivity activity)
    {
        Application.trace("ctor in.");
        // A null activity is rejected at once, before the dialog builder could be handed a null
        // context.
        if (activity == null) {
            throw new NullPointerException();
        }

        Application.trace("ctor in. 2");

        m_activity = activity;

        Application.trace("ctor out.");
    }

    /**
     * The title argument becomes the dialog's message text; no title or buttons are set.
     */
    public final void showDialog(final String title)
    {
        Application.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Application.trace("Showing rating popup.");
                AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
                builder.setMessage(title);
                // With cancelable off, the back key does not close the dialog, so hideDialog or a
                // later showDialog are the only ways shown here to remove it.
                builder.setCancelable(false);

                // show the dialog, in place of one still shown
                if (m_alertDialog != null) {
                    // Dismissing the old dialog first keeps at most one of these dialogs on
                    // screen, because its reference is about to be overwritten.
                    m_alertDialog.dismiss();
                }
                m_alertDialog = builder.create();
                m_alertDialog.show();
            }
        });
    }

    public final void hideDialog()
    {
        Application.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Application.trace("Hiding rating popup.");
                if (m_alertDialog != null) {
                    Application.trace("Dismissing rating popup.");
                    // The field is not cleared after dismissing, so a later showDialog will call
                    // dismiss on this same dialog again.
                    m_alertDialog.dismiss();
                }
            }
        });
    }
}
