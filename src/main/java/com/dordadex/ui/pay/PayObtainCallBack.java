package com.dordadex.ui.pay;

/**
 * What the pay dialog offers to its steps: going back, closing and the loading overlay.
 */
public interface PayObtainCallBack {

    void backpressDialog();

    void closeDialog();

    void startLoad();

    void endLoad();
}
