package com.dalbetro.japppipe;

/**
 * The Amazon store; it registers itself with the main activity, as ADGoogleStore does.
 */
public class ADAmazonStore
{
    public ADAmazonStore()
    {
        ADMainActivity.getMainActivity().registerAmazonStore(this);
    }
}
