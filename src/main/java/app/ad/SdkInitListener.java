/*
 * Records the SDK start result in RewardHolder.sdkInitialized, which AdManager's banner methods
 * check before creating a banner.
 */
package app.ad;

import com.qq.e.comm.managers.GDTAdSdk;

import util.Logger;

public class SdkInitListener implements GDTAdSdk.OnStartListener{

    @Override
    public void onStartSuccess(){
        Logger.debug("GDTADManager", "GDT AD ADK Init Success!");
        RewardHolder.sdkInitialized = true;
    }

    @Override
    public void onStartFailed(Exception e){
        Logger.debug("GDTADManager", "GDT AD ADK Init Failed!");
        // A failure clears the flag, so banners stay off even after an earlier success.
        RewardHolder.sdkInitialized = false;
    }

}
