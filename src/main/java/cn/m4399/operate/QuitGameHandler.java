/*
 * Builds a two-button confirm dialog whose buttons each close it and then give the game's quit
 * listener one boolean: true for the quit button, false for cancel.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.support.ResUtils;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

/**
 * Asks the player whether to quit, and tells the game the answer.
 */
class QuitGameHandler {
    void quit(Activity activity, final OperateCenter.OnQuitGameListener listener) {
        new ConfirmDialog(activity, new AbsDialog.Builder()
                .positive(ResUtils.string("m4399_ope_quit_game"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the listener runs, so it is already
                        // closing if the game ends the activity in onQuitGame(true).
                        dialog.dismiss();
                        listener.onQuitGame(true);
                    }
                })
                .negative(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both clicks call the listener without a null check, so quit must be
                        // given a non-null listener.
                        dialog.dismiss();
                        listener.onQuitGame(false);
                    }
                }), ResUtils.getString(ResUtils.string("m4399_ope_quit_game_ask"))).show();
    }
}
