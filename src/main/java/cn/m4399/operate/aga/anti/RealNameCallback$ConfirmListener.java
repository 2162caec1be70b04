package cn.m4399.operate.aga.anti;

import android.content.DialogInterface;

/**
 * The minor confirms the real name given: it is sent to the platform (the flag is off by now, so
 * RealNameVerifier asks no more) while the real-name window stays hidden.
 */
class RealNameCallback$ConfirmListener implements DialogInterface.OnClickListener {
    private final RealNameCallback owner;

    RealNameCallback$ConfirmListener(RealNameCallback owner) {
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        RealNameVerifier.verifyIdentity(owner.activity, owner.name, owner.idCard, owner.infoDialog,
                null, owner.callback);
    }
}
