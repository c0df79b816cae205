/*
 * Tip-click listener: confirm exits the game, and cancel only stops the loading indicator.
 */
package brasaria.android.account;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;

class Brasaria_LoginAuthority_Net_TipListener implements Brasaria_Tip.OnTipClickListener {

    @Override
    public void onClickConfirm() {
        Brasaria_Statics.exitGame();
    }

    @Override
    public void onClickCancel() {
        Brasaria_Loading.stop_Loading();
    }

}
