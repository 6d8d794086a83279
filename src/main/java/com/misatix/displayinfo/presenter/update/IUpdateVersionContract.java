/*
 * Pairs a presenter that is started with a Context with an empty view contract.
 */
package com.misatix.displayinfo.presenter.update;

import android.content.Context;

public interface IUpdateVersionContract {
    interface Presenter {
        void init(Context context);
    }


    interface View {
    }
}
