/*
 * Checks under Robolectric that AlertDialogOS shows its message in a dialog that cannot be
 * cancelled, that a single hideDialog after a second showDialog leaves no dialog showing, and that
 * a null activity is rejected when the object is built.
 */
package com.lorbeza;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.lorbeza.gameengine.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogOSTest
{
    @Test
    public void showsAnUncancellableMessageUntilHidden()
    {
        AlertDialogOS dialogOS = new AlertDialogOS(Robolectric.buildActivity(GameActivity.class).setup().get());
        dialogOS.showDialog("Rate the game");
        // Drains the main looper so that any work showDialog posted there has run before the
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Rate the game", shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());

        // A second message replaces the first: one hideDialog closes both.
        dialogOS.showDialog("Rate the game");
        dialogOS.hideDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Also checks the newest dialog, in case the second showDialog created a new dialog
        // instead of reusing the first.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test(expected = NullPointerException.class)
    public void refusesANullActivity()
    {
        new AlertDialogOS(null);
    }
}
