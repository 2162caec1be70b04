package com.elvatix.adunion.core.model;

/**
 * An ad position of the app's configuration: the position id the game uses, the platform code
 * ("1" GDT, "3" Mintegral, "5" TouTiao) and the platform's placement id.
 */
public class AdPosition {

    public String positionId;
    public String platformName;
    public String placementId;
    /**
     * Key the factories cache one channel instance under, so positions with the same key share
     * that instance.
     */
    public String unionKey;

    public String getUnionKey() {
        return unionKey;
    }
}
